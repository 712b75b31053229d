package kr.ixlaren.gwiro

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * 앱 실행 — Robolectric이 매니페스트의 GwiroApp을 만들고, InfoActivity를 -Dtype(privacy, ai, business, a11y)으로
 * 띄워 화면의 글을 위에서 아래로 출력한다. 기본 테스트 실행에는 들지 않는다(README).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), InfoActivity::class.java)
        System.getProperty("type")?.let { intent.putExtra(InfoActivity.EXTRA_TYPE, it) }
        val activity = Robolectric.buildActivity(InfoActivity::class.java, intent).setup().get()
        println(texts(activity.window.decorView).joinToString("\n"))
    }

    companion object {
        /** 뷰 트리의 글을 화면 위에서 아래 차례로 모은다(형제는 놓인 높이 순). */
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).map(v::getChildAt).sortedBy { it.top }.flatMap(::texts)
            else -> emptyList()
        }
    }
}
