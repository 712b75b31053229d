package kr.ixlaren.gwiro

import android.content.Context
import java.util.Locale
import java.util.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val sp get() = app.getSharedPreferences("gwiro", Context.MODE_PRIVATE)
    private val locale = Locale.getDefault()

    @After fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun settingsAreKept() {
        Prefs(app).apply { lang = "ja"; mode = Prefs.MODE_SOUND; rate = 1.5f; bubbleY = 40 }
        Prefs(app).apply {
            assertEquals("ja", lang)
            assertEquals(Prefs.MODE_SOUND, mode)
            assertEquals(1.5f, rate)
            assertEquals(40, bubbleY)
        }
    }

    @Test
    fun langFallsBackToTheDeviceLanguageElseKo() {
        val p = Prefs(app)
        Locale.setDefault(Locale.JAPAN)
        assertEquals("ja", p.lang)
        p.lang = "xx"
        assertEquals("ja", p.lang)
        Locale.setDefault(Locale.forLanguageTag("nl-NL"))
        assertEquals("ko", p.lang)
    }

    @Test
    fun malformedDeviceIdIsReplacedAndKept() {
        sp.edit().putString("deviceId", "0123456789ABCDEF0123456789ABCDEF").commit()
        val id = Prefs(app).deviceId
        assertTrue(Prefs.isValidDeviceId(id))
        assertNotEquals("0123456789ABCDEF0123456789ABCDEF", id)
        assertEquals(id, sp.getString("deviceId", null))
        assertEquals(id, Prefs(app).deviceId)
        val allOnes = object : Random() { override fun nextBytes(b: ByteArray) = b.fill(-1) }
        assertEquals("ff".repeat(16), Prefs.newDeviceId(allOnes))
    }
}
