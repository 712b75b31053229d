package kr.ixlaren.gwiro

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Writes down each shape drawn on it, with the paint's colour or shader. */
    private class Rec : Canvas() {
        val shapes = ArrayList<String>()
        private fun paint(p: Paint) = if (p.shader != null) "shader" else Integer.toHexString(p.color)
        override fun clipPath(path: Path) = shapes.add("clip")
        override fun drawRect(r: RectF, p: Paint) { shapes.add("rect ${r.toShortString()} ${paint(p)}") }
        override fun drawRoundRect(r: RectF, rx: Float, ry: Float, p: Paint) { shapes.add("roundRect ${r.toShortString()} ${paint(p)}") }
        override fun drawCircle(cx: Float, cy: Float, r: Float, p: Paint) { shapes.add("circle $cx,$cy,$r ${paint(p)}") }
    }

    private fun drawn(v: View) = Rec().also(v::draw).shapes

    @Test
    fun pillSwitchFlipsOnClickWithAnimationAndReports() {
        val s = PillSwitch(app)
        val got = ArrayList<Boolean>()
        s.onChange = { got.add(it) }
        s.measure(0, 0)
        assertEquals(Ui.dp(app, 56) to Ui.dp(app, 32), s.measuredWidth to s.measuredHeight)
        s.layout(0, 0, 56, 32)
        assertEquals(listOf("roundRect [0.0,0.0][56.0,32.0] ${Integer.toHexString(Ui.switchOff)}",
            "circle 16.0,17.0,12.64 26000000", "circle 16.0,16.0,12.64 ffffffff"), drawn(s))

        assertTrue(s.performClick())
        assertEquals(listOf(true), got)
        assertTrue(s.isOn)
        assertEquals("켜짐", s.contentDescription)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("roundRect [0.0,0.0][56.0,32.0] ${Integer.toHexString(Ui.switchOff)}",
            "roundRect [0.0,0.0][56.0,32.0] shader", "circle 40.0,17.0,12.64 26000000",
            "circle 40.0,16.0,12.64 ffffffff"), drawn(s))

        s.performClick()
        assertEquals(listOf(true, false), got)
        assertEquals("꺼짐", s.contentDescription)
    }

    @Test
    fun powerBgFillsItsRoundedBoundsWithTwoLightSpots() {
        val bg = PowerBg(app)
        val rec = Rec()
        bg.draw(rec)
        assertEquals(emptyList<String>(), rec.shapes)
        bg.setBounds(0, 0, 300, 200)
        bg.draw(rec)
        assertEquals(listOf("clip", "rect [0.0,0.0][300.0,200.0] shader",
            "circle 250.0,40.0,80.0 ${Integer.toHexString(Color.argb(36, 255, 255, 255))}",
            "circle 190.0,200.0,60.0 ${Integer.toHexString(Color.argb(26, 255, 255, 255))}"), rec.shapes)
    }

    @Test
    fun kitBuildsRowsMetersDividersButtonsAndNamedTexts() {
        val lead = Kit.icon(app, R.drawable.ic_a11y, Ui.icMintBg, Ui.icMint)
        val right = PillSwitch(app)
        val row = Kit.row(app, "읽어 주기", "번역을 소리로", right, lead)
        assertEquals(listOf(lead, right), listOf(row.getChildAt(0), row.getChildAt(2)))
        assertEquals(Ui.dp(app, 34), lead.layoutParams.width)
        assertEquals(1f, (row.getChildAt(1).layoutParams as LinearLayout.LayoutParams).weight)
        assertEquals(listOf("읽어 주기", "번역을 소리로"), Start.texts(row))
        assertEquals(1, (Kit.row(app, "제목", null, null).getChildAt(0) as ViewGroup).childCount)

        val (track, fill) = Kit.meter(app)
        assertEquals(fill, track.getChildAt(0))
        assertEquals(0 to ViewGroup.LayoutParams.MATCH_PARENT, fill.layoutParams.width to fill.layoutParams.height)
        val line = Kit.divider(app).layoutParams as LinearLayout.LayoutParams
        assertEquals(listOf(1, 14, 14).map { Ui.dp(app, it) }, listOf(line.height, line.topMargin, line.bottomMargin))

        var clicks = 0
        val ok = Kit.smallButton(app, "확인") { clicks++ }
        ok.performClick()
        assertEquals(1, clicks)
        assertEquals(Ui.dp(app, 38), ok.minHeight)
        assertEquals(Kit.appName(app), Kit.logo(app, 32).contentDescription)
        assertNotNull(Kit.chevron(app).drawable)
        assertEquals(Ui.fontBold, Kit.text(app, "굵게", 14f, bold = true).typeface)
        val named = Kit.named(app, R.string.privacy_intro, "회사A")
        assertTrue(named, named.startsWith("회사A") && Kit.appName(app) in named)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun uiDpScalesByDensityAndShapesKeepTheirCorners() {
        assertEquals(30, Ui.dp(app, 10))
        assertEquals(4, Ui.dp(app, 1.5f))
        assertEquals(66f, Ui.round(app, Ui.surface, 22f).cornerRadius)
        assertArrayEquals(floatArrayOf(72f, 72f, 72f, 72f, 0f, 0f, 0f, 0f), Ui.gradientTop(app, Ui.grad, 24f).cornerRadii, 0f)
        assertArrayEquals(Ui.gradStrong, Ui.gradient(app, Ui.gradStrong, 18f).colors)
        assertEquals(GradientDrawable.OVAL, Ui.gradCircle(Ui.grad).shape)
    }
}
