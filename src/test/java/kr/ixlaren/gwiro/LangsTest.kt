package kr.ixlaren.gwiro

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LangsTest {
    @Test
    fun langsNamesSupportLocalesAndDefaults() {
        assertEquals("일본어", Langs.name("ja"))
        assertEquals("xx", Langs.name("xx"))
        assertEquals("", Langs.name(null))
        assertTrue(Langs.isSupported("tr"))
        assertFalse(Langs.isSupported("xx") || Langs.isSupported(null))
        assertEquals(Locale.SIMPLIFIED_CHINESE, Langs.locale("zh"))
        assertEquals("pt-BR", Langs.locale("pt").toLanguageTag())
        assertEquals("fr", Langs.locale("fr").toLanguageTag())
        assertEquals("en", Langs.defaultFor(Locale.US))
        assertEquals("ko", Langs.defaultFor(Locale.forLanguageTag("nl-NL")))
    }

    @Test
    fun sameAsTargetByScript() {
        assertTrue(LangGuess.isSameAsTarget("안녕하세요, OK", "ko"))
        assertTrue(LangGuess.needsTranslation("Hello 안녕", "ko"))
        assertTrue(LangGuess.isSameAsTarget("123 :)", "ko"))
        assertTrue(LangGuess.isSameAsTarget("日本語です", "ja"))
        assertFalse(LangGuess.isSameAsTarget("日本語です", "zh"))
        assertTrue(LangGuess.isSameAsTarget("中文字", "zh"))
        assertFalse(LangGuess.isSameAsTarget("中文字", "ja"))
        assertTrue(LangGuess.isSameAsTarget("Привет", "ru"))
        assertFalse(LangGuess.isSameAsTarget("Hello", "en"))
    }

    @Test
    fun guessAndUnspacedByScript() {
        assertEquals("ko", LangGuess.guess("안녕"))
        assertEquals("ja", LangGuess.guess("東京へ行く"))
        assertEquals("zh", LangGuess.guess("北京"))
        assertEquals("th", LangGuess.guess("สวัสดี"))
        assertNull(LangGuess.guess("Hello"))
        assertNull(LangGuess.guess("42!"))
        assertEquals(1, LangGuess.count("\uD840\uDC00").letters)
        assertTrue(LangGuess.isUnspaced("OK 好的"))
        assertFalse(LangGuess.isUnspaced("Hello world 好"))
        assertFalse(LangGuess.isUnspaced(""))
    }
}
