/*
 * Holds the app's shared styling in one singleton: colors parsed once when the object is first
 * used, dp and sp size numbers, four sans-serif typefaces, and helpers that build GradientDrawable
 * backgrounds. The dimension constants are plain numbers, and the shape helpers turn dp into
 * pixels through dp. Each shape helper returns a new drawable, so changing one never affects
 * another view.
 */
package kr.ixlaren.gwiro

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

/**
 * 팔레트·치수·도형 유틸. 모든 화면/뷰가 공유한다.
 * 폰트는 시스템 sans-serif.
 */
object Ui {

    // ── 색 토큰 ────────────────────────────────────────────────────────────
    val bg           = Color.parseColor("#F6F7FC") // 페이지 배경
    val surface      = Color.parseColor("#FFFFFF") // 카드 배경
    val surfaceSoft  = Color.parseColor("#F2F3F9") // 카드 안쪽 행
    val ink          = Color.parseColor("#1E2240") // 주 글자
    val ink2         = Color.parseColor("#4A4F6E") // 보조 글자
    val ink3         = Color.parseColor("#6B7090") // 힌트
    val ink4         = Color.parseColor("#9AA0BC") // 비활성 글자
    val line         = Color.parseColor("#E8EAF4") // 카드 테두리
    val track        = Color.parseColor("#E4E6F0") // 막대 밑판
    val switchOff    = Color.parseColor("#D9DCE8") // 토글 끈 상태

    val sky          = Color.parseColor("#6EC1F7") // 하늘색
    val lav          = Color.parseColor("#A894F2") // 라벤더
    val lavLine      = Color.parseColor("#C6BBF8")
    val lavDeep      = Color.parseColor("#5A4CC8")
    val lavInk       = Color.parseColor("#2A2370")
    val accent       = Color.parseColor("#6A5BD6") // 강조색
    /**
     * accentDark is only an alias of lavDeep, so editing lavDeep changes both.
     */
    val accentDark   = lavDeep
    val accentSoft   = Color.parseColor("#F1EDFF")

    /**
     * Each gradient is a two-color pair that the shape helpers draw from top-left to bottom-right.
     */
    val gradStrong   = intArrayOf(Color.parseColor("#3E9FE8"), Color.parseColor("#7E66E3"))
    val grad         = intArrayOf(Color.parseColor("#7CC8F8"), Color.parseColor("#A99BF4"))
    val gradSoft     = intArrayOf(Color.parseColor("#EAF6FF"), Color.parseColor("#F1EDFF"))
    val gradNow      = intArrayOf(Color.parseColor("#E8F5FF"), Color.parseColor("#EEE9FF"))

    val icBlueBg     = Color.parseColor("#E8F5FF")
    val icBlue       = Color.parseColor("#3A9BE0")
    val icLavBg      = Color.parseColor("#F0ECFF")
    val icLav        = Color.parseColor("#7B68E0")
    val icPinkBg     = Color.parseColor("#FFF0F4")
    val icPink       = Color.parseColor("#E0708F")
    val icMintBg     = Color.parseColor("#E9FAF3")
    val icMint       = Color.parseColor("#3BB58A")

    val ok           = Color.parseColor("#3BB58A")
    val okSoft       = Color.parseColor("#E9FAF3")
    val warn         = Color.parseColor("#E0587A")
    val warnSoft     = Color.parseColor("#FFEEF2")

    /**
     * The eight-digit form is ARGB, so the leading F5 is alpha and this white is slightly
     * translucent.
     */
    val captionBg    = Color.parseColor("#F5FFFFFF") // 캡션 바
    /**
     * captionText and captionSub reuse ink and ink3, so they follow any change to those colors.
     */
    val captionText  = ink
    val captionSub   = ink3

    /**
     * Alpha 0x66 over the same RGB as ink gives a partly transparent dark cover.
     */
    val scrim        = Color.parseColor("#661E2240") // dim 덮개

    // ── 치수 (dp) ──────────────────────────────────────────────────────────
    const val gapCard = 18
    const val gapScreen = 16
    const val radiusCard = 22f
    const val radiusPanel = 28f
    /**
     * This radius is far larger than any chip height. GradientDrawable limits a radius to half the
     * shorter side, so the chip ends become full semicircles.
     */
    const val radiusChip = 999f
    const val radiusButton = 16f
    const val radiusIcon = 11f

    // ── 글자 (sp) ──────────────────────────────────────────────────────────
    const val textHero = 34f
    const val textTitle = 20f
    const val textCaption = 19f
    const val textBody = 15.5f
    const val textPanel = 15.5f
    const val textSmall = 13.5f
    const val textCaptionSub = 13f
    const val textTiny = 12f

    /**
     * applyDimension multiplies by the display density, and toInt truncates toward zero. For
     * example, 18 dp at density 2.75 is 49.5, which becomes 49 px. Values under one pixel become
     * 0.
     */
    fun dp(ctx: Context, v: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, ctx.resources.displayMetrics).toInt()

    fun dp(ctx: Context, v: Int): Int = dp(ctx, v.toFloat())

    // ── 글꼴 ───────────────────────────────────────────────────────────────
    val fontRegular: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    val fontMedium: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    val fontBold: Typeface = Typeface.create("sans-serif", Typeface.BOLD)
    /**
     * This overload takes a numeric weight and needs API 28 or later. It asks for weight 800 based
     * on the regular sans-serif face.
     */
    val fontHeavy: Typeface = Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), 800, false)

    // ── 도형 ───────────────────────────────────────────────────────────────

    /** 둥근 단색 사각형. */
    fun round(ctx: Context, color: Int, radiusDp: Float,
              strokeColor: Int? = null, strokeDp: Float = 1f): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(ctx, radiusDp).toFloat()
            // The stroke width is raised to at least 1 px so a thin stroke stays visible. For
            // example, 0.5 dp at density 1.0 would otherwise truncate to 0.
            if (strokeColor != null) setStroke(dp(ctx, strokeDp).coerceAtLeast(1), strokeColor)
        }

    /** 둥근 그라데이션 사각형. */
    fun gradient(ctx: Context, colors: IntArray, radiusDp: Float,
                 strokeColor: Int? = null, strokeDp: Float = 1f): GradientDrawable =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, colors).apply {
            cornerRadius = dp(ctx, radiusDp).toFloat()
            // Uses the same 1 px minimum as round.
            if (strokeColor != null) setStroke(dp(ctx, strokeDp).coerceAtLeast(1), strokeColor)
        }

    /** 위쪽만 둥근 그라데이션 띠. */
    fun gradientTop(ctx: Context, colors: IntArray, radiusDp: Float): GradientDrawable =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, colors).apply {
            val r = dp(ctx, radiusDp).toFloat()
            // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so the first four values round only the top corners.
            cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        }

    /** 원. */
    fun circle(color: Int): GradientDrawable = GradientDrawable().apply {
        // The oval fills the view's bounds, so it is a true circle only when the view is square.
        shape = GradientDrawable.OVAL; setColor(color)
    }

    /** 그라데이션 원. */
    fun gradCircle(colors: IntArray, strokeColor: Int? = null, strokePx: Int = 0): GradientDrawable =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, colors).apply {
            shape = GradientDrawable.OVAL
            // Unlike the other helpers, this stroke width is already in pixels. A width of zero or
            // less draws no ring.
            if (strokeColor != null && strokePx > 0) setStroke(strokePx, strokeColor)
        }
}
