package kr.ixlaren.gwiro

import android.os.Looper
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusTest {
    private fun at(iso: String) = Instant.parse(iso).toEpochMilli()

    @Test
    fun listenersGetEventsOnMainOnceEachAndAThrowingOneIsSkipped() {
        val got = ArrayList<Pair<Bus.Ev, Thread>>()
        val thrower = object : Bus.Listener { override fun onBus(ev: Bus.Ev) = throw IllegalStateException() }
        val l = object : Bus.Listener { override fun onBus(ev: Bus.Ev) { got.add(ev to Thread.currentThread()) } }
        Bus.add(thrower); Bus.add(l); Bus.add(l)
        try {
            val ev = Bus.Ev.Audio(running = true, usingMic = true)
            Thread { Bus.post(ev) }.apply { start(); join() }
            assertTrue(Bus.audioRunning && Bus.usingMic)
            assertTrue(got.isEmpty())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(ev to Looper.getMainLooper().thread), got)
        } finally {
            Bus.remove(thrower); Bus.remove(l)
            Bus.post(Bus.Ev.Audio(running = false, usingMic = false))
        }
    }

    @Test
    fun quotaReadingIsFreshForFiveMinutesWithinOneKstDay() {
        val t = at("2026-12-16T05:00:00Z")
        assertTrue(Bus.isQuotaFresh(t, t + 5 * 60_000L))
        assertFalse(Bus.isQuotaFresh(t, t + 5 * 60_000L + 1))
        assertFalse(Bus.isQuotaFresh(t, t - 1))
        assertFalse(Bus.isQuotaFresh(0L, 1000L))
        // 23:58 KST and 00:01 KST the next day
        assertFalse(Bus.isQuotaFresh(at("2026-12-16T14:58:00Z"), at("2026-12-16T15:01:00Z")))

        Bus.post(Bus.Ev.Quota(chars = 0, sec = 7, out = false))
        assertTrue(Bus.quotaKnownOut(sec = false))
        assertFalse(Bus.quotaKnownOut(sec = true))
        assertFalse(Bus.quotaKnownOut(sec = false, now = Bus.lastQuotaAt + 5 * 60_000L + 1))
        Bus.post(Bus.Ev.Quota(chars = 5, sec = 7, out = false))
        assertFalse(Bus.quotaKnownOut(sec = false))
    }
}
