/*
 * Kit builds the app's Android views in code: text labels, cards, dividers, pill buttons, icon
 * emblems, list rows, a chevron, the mascot logo and a usage meter. Each factory returns a fresh
 * view styled through Ui calls. divider, icon, chevron and logo set their own LayoutParams. text,
 * card and button leave layout to the caller, who can pass lp(). row nests text() views and
 * optional leading and right views into one horizontal line. meter hands back its fill view so the
 * caller can widen it later.
 */
package kr.ixlaren.gwiro

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

object Kit {

    /** 리소스에 정의된 앱 이름. */
    fun appName(ctx: Context): String = ctx.getString(R.string.app_name)

    /** "...너의 {app}은..." 같은 문장에 앱 이름만 끼워 넣는다. 다른 값(%1$d 등)은 그대로 전달한다. */
    fun named(ctx: Context, res: Int, vararg more: Any): String =
        ctx.getString(res, appName(ctx), *more)

    fun text(
        ctx: Context, s: CharSequence, sizeSp: Float,
        color: Int = Ui.ink, bold: Boolean = false, medium: Boolean = false
    ): TextView = TextView(ctx).apply {
        text = s; textSize = sizeSp; setTextColor(color)
        // When both flags are true, bold wins over medium.
        typeface = when {
            bold -> Ui.fontBold
            medium -> Ui.fontMedium
            else -> Ui.fontRegular
        }
        // The 2 dp is added line spacing, and the multiplier stays 1.
        setLineSpacing(Ui.dp(ctx, 2).toFloat(), 1f)
    }

    /** 조용히 떠 있는 면(엘리베이션). */
    fun card(ctx: Context): LinearLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        background = Ui.round(ctx, Ui.surface, 22f)
        elevation = Ui.dp(ctx, 1.5f).toFloat()
        val p = Ui.dp(ctx, 18); setPadding(p, p, p, p)
    }

    /**
     * Only the top margin is set. Height is always WRAP_CONTENT, and the width defaults to
     * MATCH_PARENT.
     */
    fun lp(ctx: Context, topDp: Int = 0, w: Int = LinearLayout.LayoutParams.MATCH_PARENT) =
        LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = Ui.dp(ctx, topDp) }

    fun divider(ctx: Context) = View(ctx).apply {
        setBackgroundColor(Ui.line)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Ui.dp(ctx, 1)).apply {
            topMargin = Ui.dp(ctx, 14); bottomMargin = Ui.dp(ctx, 14)
        }
    }

    /** 주 CTA — 부드러운 그라데이션 필. */
    fun button(ctx: Context, label: String, primary: Boolean = true, onClick: () -> Unit): TextView =
        TextView(ctx).apply {
            text = label; gravity = Gravity.CENTER; textSize = 16f
            typeface = Ui.fontBold
            setTextColor(if (primary) Ui.surface else Ui.ink3)
            // The primary and secondary styles differ in text colour and background, and only
            // primary gets elevation.
            background = if (primary) Ui.gradient(ctx, Ui.gradStrong, 18f)
                         else Ui.round(ctx, Ui.surfaceSoft, 18f)
            if (primary) elevation = Ui.dp(ctx, 3).toFloat()
            // There is no vertical padding, so height comes from minHeight: 54 dp here and 38 dp
            // in smallButton.
            setPadding(Ui.dp(ctx, 16), 0, Ui.dp(ctx, 16), 0)
            minHeight = Ui.dp(ctx, 54)
            setOnClickListener { onClick() }
        }

    fun smallButton(ctx: Context, label: String, primary: Boolean = true, onClick: () -> Unit) =
        button(ctx, label, primary, onClick).apply {
            textSize = 13.5f; minHeight = Ui.dp(ctx, 38); elevation = 0f
            background = if (primary) Ui.gradient(ctx, Ui.gradStrong, 12f)
                         else Ui.round(ctx, Ui.surfaceSoft, 12f)
            setPadding(Ui.dp(ctx, 14), 0, Ui.dp(ctx, 14), 0)
        }

    /** 둥근 단색 배경 위의 벡터 아이콘 — 한 줄의 엠블럼. */
    fun icon(ctx: Context, res: Int, bg: Int, tint: Int, sizeDp: Int = 34, iconDp: Int = 18, radiusDp: Float = 11f): FrameLayout =
        FrameLayout(ctx).apply {
            background = Ui.round(ctx, bg, radiusDp)
            addView(
                ImageView(ctx).apply {
                    setImageResource(res); setColorFilter(tint)
                },
                FrameLayout.LayoutParams(Ui.dp(ctx, iconDp), Ui.dp(ctx, iconDp), Gravity.CENTER)
            )
            // The icon sizes itself as a sizeDp square, but row() passes its own 34x34 params for
            // a leading view, and those replace these.
            layoutParams = LinearLayout.LayoutParams(Ui.dp(ctx, sizeDp), Ui.dp(ctx, sizeDp))
        }

    /** 제목 + 한 줄 설명 + 오른쪽 위젯(토글 등) 한 줄. 선택적 선행 엠블럼. */
    fun row(ctx: Context, title: String, sub: String?, right: View?, leading: View? = null): LinearLayout =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            // A leading view is forced to a 34 dp square with a 12 dp gap before the text column.
            if (leading != null) addView(
                leading,
                LinearLayout.LayoutParams(Ui.dp(ctx, 34), Ui.dp(ctx, 34)).apply {
                    marginEnd = Ui.dp(ctx, 12)
                }
            )
            // Width 0 with weight 1 makes the text column take all space left over, which pushes
            // `right` to the row's end.
            addView(
                LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(text(ctx, title, 15.5f, Ui.ink, bold = true))
                    // When sub is null, the column holds only the bold title.
                    if (sub != null) addView(
                        text(ctx, sub, 12.5f, Ui.ink3, medium = true).apply { setPadding(0, Ui.dp(ctx, 2), 0, 0) }
                    )
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            )
            if (right != null) addView(
                right,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply { marginStart = Ui.dp(ctx, 12) }
            )
        }

    /** 행에 거는 작은 "이동" 화살표. */
    fun chevron(ctx: Context): ImageView = ImageView(ctx).apply {
        setImageResource(R.drawable.ic_chevron_right)
        layoutParams = LinearLayout.LayoutParams(Ui.dp(ctx, 18), Ui.dp(ctx, 18))
    }

    /** 마스코트 이미지. */
    fun logo(ctx: Context, sizeDp: Int): ImageView = ImageView(ctx).apply {
        setImageResource(R.drawable.mascot)
        // Screen readers announce the app name for the mascot.
        contentDescription = appName(ctx)
        layoutParams = LinearLayout.LayoutParams(Ui.dp(ctx, sizeDp), Ui.dp(ctx, sizeDp))
    }

    /** 사용량 막대 — (트랙, 채움) 쌍. 채움 View는 너비 0으로 시작한다. */
    fun meter(ctx: Context): Pair<FrameLayout, View> {
        val track = FrameLayout(ctx).apply {
            background = Ui.round(ctx, Color.parseColor("#EEF0F7"), 999f)
        }
        val fill = View(ctx).apply { background = Ui.gradient(ctx, Ui.grad, 999f) }
        // The fill starts at width 0 and fills the track's height. It stays invisible until the
        // caller sets a nonzero width on its LayoutParams, e.g. a 40% share of the track's
        // measured width.
        track.addView(fill, FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT))
        return track to fill
    }
}
