package kr.ixlaren.gwiro

import java.util.Locale

/** 지원 언어. code 는 ISO 639-1. */
object Langs {
    val all: List<Pair<String, String>> = listOf(
        "ko" to "한국어",
        "en" to "영어",
        "ja" to "일본어",
        "zh" to "중국어",
        "es" to "스페인어",
        "fr" to "프랑스어",
        "de" to "독일어",
        "vi" to "베트남어",
        "th" to "태국어",
        "id" to "인도네시아어",
        "ru" to "러시아어",
        "pt" to "포르투갈어",
        "ar" to "아랍어",
        "hi" to "힌디어",
        "it" to "이탈리아어",
        "tr" to "튀르키예어"
    )

    val codes: Set<String> = all.map { it.first }.toSet()

    /**
     * An unknown code returns the code itself, and null returns "".
     */
    fun name(code: String?): String = all.find { it.first == code }?.second ?: code.orEmpty()

    fun isSupported(code: String?) = code != null && code in codes

    /** BCP-47 로 쓸 때의 로켈. */
    fun locale(code: String): Locale = when (code) {
        "zh" -> Locale.SIMPLIFIED_CHINESE
        "pt" -> Locale.forLanguageTag("pt-BR")
        else -> Locale.forLanguageTag(code)
    }

    /** 기기 로켈에서 출력 언어의 기본값을 고르되, 목록 밖이면 한국어로. */
    fun defaultFor(locale: Locale): String {
        // Only the language is kept, so "en-US" becomes "en", and the language tag gives the
        // current code where the platform reports a legacy one ("in" becomes "id"). Anything not in
        // the list falls back to "ko".
        val code = locale.toLanguageTag().substringBefore('-').lowercase(Locale.ROOT)
        return if (code in codes) code else "ko"
    }
}
