package kr.ixlaren.gwiro

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * 필 모양 스위치 — 썸 위치를 애니메이션으로 보간하고, 클릭하면 켬/끔을 뒤집는다.
 * 상태는 [isOn]으로 읽는다. 접근성은 켬/끔을 contentDescription으로 제공.
 *
 * @param wDp/@param hDp 크기(dp), 기본 56×32.
 */
class PillSwitch(ctx: Context, private val wDp: Int = 56, private val hDp: Int = 32) : View(ctx) {
    var isOn = false
        private set  // 읽는 쪽만 — 쓰기는 꼭 setOn()을 거쳐 애니메이션/접근성 설명까지 같이 바뀌게
    var onCard = false  // 카드 배경 위 표시 — 트랙은 반투명 흰색, 켜짐 썸은 그라디언트
        set(v) { field = v; invalidate() }
    var onChange: ((Boolean) -> Unit)? = null
    private var pos = 0f                       // 0(끔)~1(켬) 썸 위치
    private var anim: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    init {
        isClickable = true; isFocusable = true   // 키보드·접근성 포커스로도 조작
        setOnClickListener {
            // setOn runs before onChange, so the callback sees the new isOn.
            setOn(!isOn, animate = true)
            onChange?.invoke(isOn)
        }
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES  // 포커스·읽기 대상 확실히
    }

    fun setOn(on: Boolean, animate: Boolean = false) {
        isOn = on
        contentDescription = if (on) "켜짐" else "꺼짐"
        val target = if (on) 1f else 0f
        anim?.cancel()   // a running toggle animation would keep writing pos
        if (!animate) { pos = target; invalidate(); return }
        // The animation starts from the current pos, not the opposite end, so a toggle during a
        // running animation does not jump.
        anim = ValueAnimator.ofFloat(pos, target).apply {
            duration = 180L; interpolator = DecelerateInterpolator()
            addUpdateListener { pos = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    /**
     * Parent measure specs are ignored; the view is always wDp×hDp.
     */
    override fun onMeasure(w: Int, h: Int) { setMeasuredDimension(Ui.dp(context, wDp), Ui.dp(context, hDp)) }

    private fun gradShader(l: Float, t: Float, r: Float, b: Float) =
        LinearGradient(l, t, r, b, Ui.grad[0], Ui.grad[1], Shader.TileMode.CLAMP)

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        rect.set(0f, 0f, w, h)
        // The Paint is shared across every drawn shape, so each frame starts with no shader and
        // full alpha.
        paint.shader = null
        paint.alpha = 255
        if (onCard) {
            // 카드 위에서는 트랙을 반투명 흰색으로, 켜질수록 진하게.
            paint.color = Color.WHITE
            // Track alpha rises from 90 at pos 0 to 255 at pos 1; pos 0.5 gives 172.
            paint.alpha = (90 + 165 * pos).toInt()   // 알파 90~255로 페이드
            c.drawRoundRect(rect, h / 2, h / 2, paint)
            paint.alpha = 255
        } else {
            paint.color = Ui.switchOff
            c.drawRoundRect(rect, h / 2, h / 2, paint)
            if (pos > 0f) {
                paint.shader = gradShader(0f, 0f, w, h)
                paint.alpha = (255 * pos).toInt()   // 트랙 색을 페이드로 전환
                c.drawRoundRect(rect, h / 2, h / 2, paint)
                paint.shader = null
                paint.alpha = 255
            }
        }
        val pad = h * 0.105f                     // 트랙 가장자리와 썸 사이 여백
        val r = h / 2f - pad                     // 썸 반지름
        // The thumb centre moves from pad+r to w-(pad+r). At 56×32 px, pad is 3.36 and r is 12.64,
        // so cx runs from 16 to 40.
        val cx = (pad + r) + (w - 2f * (pad + r)) * pos
        paint.color = 0x26000000                 // 작은 그림자
        c.drawCircle(cx, h / 2f + Ui.dp(context, 1), r, paint)
        // On a card, the thumb is painted white first and the gradient fades in over it as pos
        // grows.
        if (onCard && pos > 0f) {
            paint.color = Color.WHITE           // 흰 썸 위에 그라디언트를 페이드로 보간
            c.drawCircle(cx, h / 2f, r, paint)
            paint.shader = gradShader(cx - r, h / 2f - r, cx + r, h / 2f + r)
            paint.alpha = (255 * pos).toInt()    // 그라디언트를 페이드로 입힘
            c.drawCircle(cx, h / 2f, r, paint)
            paint.shader = null
            paint.alpha = 255
        } else {
            paint.color = Ui.surface             // 일반 썸
            c.drawCircle(cx, h / 2f, r, paint)
        }
    }
}
