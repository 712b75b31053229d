package kr.ixlaren.gwiro

/**
 * 번역하지 않아도 되는 말인지 **오프라인** 으로 판별한다.
 *
 * 언어(ISO 639-1, 예 "ko")와 글자 체계(Unicode Script)만으로 가른다.
 * 확신이 서지 않을 때는 원문이 대상 언어와 **같다** 로 판단하지 않는다.
 */
object LangGuess {

    // 언어를 가르는 글자 체계.
    enum class Script { HANGUL, KANA, HAN, CYRILLIC, ARABIC, THAI, DEVANAGARI, LATIN, OTHER }

    /**
     * n is indexed by Script ordinal. letters counts every letter, including OTHER. ratio returns
     * 0 when there are no letters, so it never divides by zero.
     */
    class Counts {
        val n = IntArray(Script.values().size)
        var letters = 0
        operator fun get(s: Script) = n[s.ordinal]
        fun ratio(s: Script) = if (letters == 0) 0.0 else n[s.ordinal].toDouble() / letters
    }

    fun scriptOf(cp: Int): Script? {
        if (!Character.isLetter(cp)) return null // 숫자·이모티콘·기호는 판단 대상이 아니다
        return when (Character.UnicodeScript.of(cp)) {
            Character.UnicodeScript.HANGUL -> Script.HANGUL
            Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA -> Script.KANA
            Character.UnicodeScript.HAN -> Script.HAN
            Character.UnicodeScript.CYRILLIC -> Script.CYRILLIC
            Character.UnicodeScript.ARABIC -> Script.ARABIC
            Character.UnicodeScript.THAI -> Script.THAI
            Character.UnicodeScript.DEVANAGARI -> Script.DEVANAGARI
            Character.UnicodeScript.LATIN -> Script.LATIN
            else -> Script.OTHER
        }
    }

    fun count(text: String): Counts {
        val c = Counts()
        var i = 0
        while (i < text.length) {
            // Steps by code point, so a surrogate-pair letter counts once.
            val cp = text.codePointAt(i); i += Character.charCount(cp)
            val s = scriptOf(cp) ?: continue
            c.n[s.ordinal]++; c.letters++
        }
        return c
    }

    // 한 글자 체계가 글자의 이 비율 이상이면 그 체계의 언어로 본다.
    const val SAME_RATIO = 0.6

    /** 원문이 이미 [to] 로 쓰인 말인가. */
    fun isSameAsTarget(text: String, to: String): Boolean {
        val c = count(text)
        if (c.letters == 0) return true // 글자가 없으면 번역할 것도 없다
        // Example: "日本語です" has Han 3 and kana 2 out of 5 letters. For "ja" that is 5/5 with kana
        // present, which gives true. For "zh" it is false because kana is present.
        return when (to) {
            "ko" -> c.ratio(Script.HANGUL) >= SAME_RATIO
            "ru" -> c.ratio(Script.CYRILLIC) >= SAME_RATIO
            "ar" -> c.ratio(Script.ARABIC) >= SAME_RATIO
            "th" -> c.ratio(Script.THAI) >= SAME_RATIO
            "hi" -> c.ratio(Script.DEVANAGARI) >= SAME_RATIO
            // 가나가 한 글자라도 있어야 일본어로 보고, 한자는 가나와 함께 센다.
            "ja" -> c.get(Script.KANA) > 0 && (c.get(Script.KANA) + c.get(Script.HAN)).toDouble() / c.letters >= SAME_RATIO
            // 중국어에 가나가 한 점이라도 섞여 있으면 그건 일본어다 — 보내야 한다.
            "zh" -> c.get(Script.KANA) == 0 && c.ratio(Script.HAN) >= SAME_RATIO
            // 로마자 등 그 밖의 언어는 문자만으로 가를 수 없다.
            else -> false
        }
    }

    /** 번역할 가치가 있는 말인가 — [isSameAsTarget] 의 반대. */
    fun needsTranslation(text: String, to: String): Boolean = !isSameAsTarget(text, to)

    /** 원문이 무슨 말인지 글자 체계로 짐작한다. 판단이 안 서면 null. */
    fun guess(text: String): String? {
        val c = count(text)
        if (c.letters == 0) return null
        return when {
            // "ja" is checked before "zh", so Han text with any kana becomes Japanese. Latin text
            // always gets null.
            c.ratio(Script.HANGUL) >= SAME_RATIO -> "ko"
            c.get(Script.KANA) > 0 && (c.get(Script.KANA) + c.get(Script.HAN)).toDouble() / c.letters >= SAME_RATIO -> "ja"
            c.ratio(Script.HAN) >= SAME_RATIO -> "zh"
            c.ratio(Script.CYRILLIC) >= SAME_RATIO -> "ru"
            c.ratio(Script.ARABIC) >= SAME_RATIO -> "ar"
            c.ratio(Script.THAI) >= SAME_RATIO -> "th"
            c.ratio(Script.DEVANAGARI) >= SAME_RATIO -> "hi"
            else -> null
        }
    }

    /**
     * 낱말 사이를 띄어 쓰지 않는 말인가(중국어·일본어·태국어).
     * 한자·가나·태국 문자가 글자의 절반 이상이면 그렇다고 본다.
     */
    fun isUnspaced(text: String): Boolean {
        val c = count(text)
        val k = c.get(Script.HAN) + c.get(Script.KANA) + c.get(Script.THAI)
        // The threshold of 0.5 is below SAME_RATIO. "OK 好的" has 2 Han out of 4 letters, so it
        // counts as unspaced.
        return c.letters > 0 && k.toDouble() / c.letters >= 0.5
    }
}
