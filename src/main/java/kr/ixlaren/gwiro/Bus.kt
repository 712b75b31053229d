package kr.ixlaren.gwiro

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 내부 라디오 버스 — UI ↔ 파이프라인(오디오/A11y 서비스) 간 이벤트 전달.
 *
 * in-process 콜백이고, 리스너는 메인 스레드로 전달해
 * UI에서 바로 다룰 수 있다. 서비스는 post(...)로 보내기만 하면 된다.
 */
object Bus {

    sealed class Ev {
        /** 캡션 한 줄.
         *  from: 화자 구분 문자열 */
        data class Caption(val src: String, val text: String, val from: String) : Ev()
        /** 실행 상태(배너/로그용). warn=경고 톤 */
        data class Status(val message: String, val warn: Boolean = false) : Ev()
        /** 오디오 실행 상태 변화 */
        data class Audio(val running: Boolean, val usingMic: Boolean) : Ev()
        /** 접근성 연결 상태 변화 */
        data class A11y(val connected: Boolean) : Ev()
        /** 한도/쿼터 상태 */
        data class Quota(val chars: Int, val sec: Int, val out: Boolean) : Ev()
        /** 설정 변경 */
        object Settings : Ev()
    }

    interface Listener { fun onBus(ev: Ev) }

    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Listener>()

    private const val QUOTA_TTL_MS = 5 * 60 * 1000L   // 5분

    // 마지막 상태
    @Volatile var usingMic = false; private set
    @Volatile var audioRunning = false; private set
    @Volatile var a11yConnected = false; private set
    @Volatile var quotaOut = false; private set
    @Volatile var lastQuota: Ev.Quota? = null; private set
    @Volatile var lastQuotaAt: Long = 0L; private set

    /**
     * 마지막으로 받은 한도가 0이고, 그 값이 아직 유효할 때만 소진으로 본다.
     */
    fun quotaKnownOut(sec: Boolean, now: Long = System.currentTimeMillis()): Boolean {
        val q = lastQuota ?: return false
        // A positive remaining count returns false whatever its age. Only a zero reading needs to
        // be fresh.
        if ((if (sec) q.sec else q.chars) > 0) return false   // 남았다는 사실은 안 썩는다
        return isQuotaFresh(lastQuotaAt, now)
    }

    /**
     * 수신 뒤 5분 이내이고, KST 기준 같은 날일 때만 유효하다.
     */
    fun isQuotaFresh(at: Long, now: Long): Boolean {
        // A time of zero or less means nothing was received. A clock that moved backwards also
        // counts as stale.
        if (at <= 0L || now < at || now - at > QUOTA_TTL_MS) return false
        val kst = 9 * 3600 * 1000L
        // Adding 9 hours to epoch ms and dividing by 86,400,000 gives the KST day index. A quota
        // received at 23:58 KST and checked at 00:01 KST is within 5 minutes but on another day,
        // so it counts as stale.
        return (at + kst) / 86_400_000L == (now + kst) / 86_400_000L
    }

    /**
     * Registering twice has no effect, so an event is never delivered twice to one listener.
     */
    fun add(l: Listener) { listeners.addIfAbsent(l) }
    fun remove(l: Listener) { listeners.remove(l) }

    fun post(ev: Ev) {
        // Last-state fields are set on the posting thread before dispatch, so readers see them
        // even before listeners run.
        when (ev) {
            is Ev.Audio -> { audioRunning = ev.running; usingMic = ev.usingMic }
            is Ev.A11y -> a11yConnected = ev.connected
            is Ev.Quota -> { quotaOut = ev.out; lastQuota = ev; lastQuotaAt = System.currentTimeMillis() }
            else -> {}
        }
        // Listeners always run on the main thread. They run synchronously when already on it,
        // otherwise posted.
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch(ev)
        else main.post { dispatch(ev) }
    }

    private fun dispatch(ev: Ev) {
        // A listener that throws is skipped so the rest still get the event.
        for (l in listeners) { try { l.onBus(ev) } catch (_: Throwable) {} }
    }
}
