/*
 * Paints a rounded panel filled with a corner-to-corner gradient from Ui.gradStrong, with two
 * faint white circles that are cut off at the panel's edge.
 */
package kr.ixlaren.gwiro

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * 파워 스위치 배경 — gradStrong 대각선 그라디언트를 채운 둥근 사각에
 * 은은한 빛 얼룩 두 개.
 */
class PowerBg(private val ctx: Context) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()

    override fun draw(c: Canvas) {
        val b = bounds
        // An empty bounds has nothing to fill, so drawing stops before save() and needs no
        // matching restore().
        if (b.isEmpty) return
        val r = Ui.dp(ctx, 26).toFloat()
        rect.set(b)
        path.reset(); path.addRoundRect(rect, r, r, Path.Direction.CW)
        // Clipping to the rounded path keeps the square fill and both circles inside the 26dp
        // corners; restore() at the end undoes it.
        c.save(); c.clipPath(path)

        paint.shader = LinearGradient(rect.left, rect.top, rect.right, rect.bottom,
            Ui.gradStrong[0], Ui.gradStrong[1], Shader.TileMode.CLAMP)
        c.drawRect(rect, paint)
        paint.shader = null

        // 은은한 빛 얼룩 두 개
        paint.color = Color.argb(36, 255, 255, 255)
        // The center works out to 50dp left of the right edge and 40dp below the top, so the 80dp
        // circle spills over the top and right and is clipped.
        c.drawCircle(rect.right + Ui.dp(ctx, 30) - Ui.dp(ctx, 80), rect.top - Ui.dp(ctx, 40) + Ui.dp(ctx, 80),
                     Ui.dp(ctx, 80).toFloat(), paint)
        paint.color = Color.argb(26, 255, 255, 255)
        // The center lands 110dp left of the right edge, right on the bottom edge, so only the
        // upper half shows.
        c.drawCircle(rect.right - Ui.dp(ctx, 50) - Ui.dp(ctx, 60), rect.bottom + Ui.dp(ctx, 60) - Ui.dp(ctx, 60),
                     Ui.dp(ctx, 60).toFloat(), paint)
        c.restore()
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    /**
     * Corners outside the rounded path stay undrawn, so the result is never fully opaque.
     */
    @Suppress("DEPRECATION") override fun getOpacity() = PixelFormat.TRANSLUCENT
}
