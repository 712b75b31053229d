package kr.ixlaren.gwiro

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(type: String?): Activity {
        val intent = Intent(app, InfoActivity::class.java)
        if (type != null) intent.putExtra(InfoActivity.EXTRA_TYPE, type)
        return Robolectric.buildActivity(InfoActivity::class.java, intent).setup().get()
    }

    private fun find(v: View, label: String): View? =
        if ((v as? TextView)?.text == label || v.contentDescription == label) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), label) } }

    private fun click(a: Activity, label: String) = assertTrue(find(a.window.decorView, label)!!.performClick())

    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun appStartKeepsPrefsAndDeviceId() {
        val gwiro = GwiroApp.instance
        assertEquals(app, gwiro)
        assertEquals(BuildConfig.APPLICATION_ID, gwiro.packageName)
        val id = gwiro.prefs.deviceId
        assertTrue(Prefs.isValidDeviceId(id))
        assertEquals(id, gwiro.prefs.deviceId)
        assertNotNull(gwiro.api)
        assertNotNull(gwiro.speaker)
    }

    @Test
    fun eachScreenShowsItsTitleAndTexts() {
        val privacy = listOf("개인정보 처리방침", Kit.named(app, R.string.privacy_intro, InfoActivity.BIZ_NAME), "12. 시행일")
        mapOf(
            null to privacy,
            "unknown" to privacy,
            "ai" to listOf("AI 사용 안내", Kit.named(app, R.string.ai_title), Kit.named(app, R.string.ai_auto)),
            "business" to listOf("사업자 정보", InfoActivity.BIZ_NAME, InfoActivity.BIZ_CEO, InfoActivity.BIZ_NO,
                InfoActivity.BIZ_ADDR, InfoActivity.BIZ_MAIL),
            "a11y" to listOf("접근성 사용 안내", R.string.a11y_hero, R.string.a11y_reads, R.string.a11y_why,
                R.string.a11y_where, R.string.a11y_off, R.string.a11y_restricted, R.string.a11y_settings_hint)
                .map { if (it is Int) Kit.named(app, it) else it },
        ).forEach { (type, want) ->
            val shown = Start.texts(open(type).window.decorView)
            assertTrue("$type: $shown", shown.containsAll(want))
            assertFalse(shown.any { "%1$" in it || "%2$" in it })
        }
        assertTrue(Kit.named(app, R.string.privacy_intro, InfoActivity.BIZ_NAME).contains(Kit.appName(app)))
    }

    @Test
    fun backArrowCloses() {
        val a = open(InfoActivity.TYPE_AI)
        click(a, "뒤로")
        assertTrue(a.isFinishing)
    }

    @Test
    fun tappingTheMailOpensMailToAndNothingWithoutMailApp() {
        val a = open(InfoActivity.TYPE_BUSINESS)
        click(a, InfoActivity.BIZ_MAIL)
        val mail = started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@biz.example", mail.dataString)
        shadowOf(app).checkActivities(true)
        click(a, InfoActivity.BIZ_MAIL)
        assertNull(started())
        assertFalse(a.isFinishing)
    }

    @Test
    fun agreeingStoresConsentOpensSettingsAndCloses() {
        Bus.post(Bus.Ev.A11y(false))
        val a = open(InfoActivity.TYPE_A11Y)
        click(a, "동의하고 설정 열기")
        assertTrue(GwiroApp.instance.prefs.a11yConsent)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().action)
        assertTrue(a.isFinishing)
    }

    @Test
    fun agreeingWhileConnectedPostsSettingsInstead() {
        val got = ArrayList<Bus.Ev>()
        val l = object : Bus.Listener { override fun onBus(ev: Bus.Ev) { got.add(ev) } }
        Bus.post(Bus.Ev.A11y(true))
        Bus.add(l)
        try {
            val a = open(InfoActivity.TYPE_A11Y)
            click(a, "동의하고 설정 열기")
            assertEquals(listOf(Bus.Ev.Settings), got)
            assertNull(started())
            assertTrue(a.isFinishing)
        } finally {
            Bus.remove(l)
            Bus.post(Bus.Ev.A11y(false))
        }
    }

    @Test
    fun disagreeingShowsToastAndCloses() {
        val a = open(InfoActivity.TYPE_A11Y)
        click(a, "동의하지 않음")
        assertEquals(Kit.named(app, R.string.a11y_disagree), ShadowToast.getTextOfLatestToast())
        assertFalse(GwiroApp.instance.prefs.a11yConsent)
        assertTrue(a.isFinishing)
    }

    @Test
    fun onceAgreedAppInfoOpensDetailsSettings() {
        GwiroApp.instance.prefs.a11yConsent = true
        val a = open(InfoActivity.TYPE_A11Y)
        assertNull(find(a.window.decorView, "동의하지 않음"))
        click(a, "막혀 있으면: 앱 정보 열기")
        val details = started()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:${BuildConfig.APPLICATION_ID}", details.dataString)
        assertEquals(Kit.named(app, R.string.a11y_restricted_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openA11ySettingsFromAppContextElseToast() {
        InfoActivity.openA11ySettings(app)
        val i = started()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, i.action)
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        shadowOf(app).checkActivities(true)
        InfoActivity.openA11ySettings(app)
        assertNull(started())
        assertEquals(Kit.named(app, R.string.a11y_settings_toast), ShadowToast.getTextOfLatestToast())
    }
}
