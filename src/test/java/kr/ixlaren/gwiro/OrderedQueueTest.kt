package kr.ixlaren.gwiro

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderedQueueTest {
    private val delivered: MutableList<Int> = Collections.synchronizedList(ArrayList())
    private val gate = CountDownLatch(1)
    private val started = CountDownLatch(1)

    /** Item 0 waits at the gate; the rest run at once. */
    private fun gated(i: Int): Int? {
        if (i == 0) { started.countDown(); gate.await() }
        return i * 10
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000L
        while (!what()) { assertTrue(System.nanoTime() < end); Thread.sleep(5) }
    }

    @Test
    fun deliversInSubmissionOrderWhenLaterWorkFinishesFirst() {
        val oneDone = CountDownLatch(1)
        val q = OrderedQueue<Int, Int>(2, { i -> gated(i).also { if (i == 1) oneDone.countDown() } }, { delivered.add(it) })
        q.submit(0); q.submit(1)
        assertTrue(oneDone.await(5, TimeUnit.SECONDS))
        assertEquals(emptyList<Int>(), delivered)
        gate.countDown()
        waitFor { delivered.size == 2 }
        assertEquals(listOf(0, 10), delivered)
        q.close()
    }

    @Test
    fun resultReadyWhileAnEarlierOneIsBeingDeliveredComesAfterIt() {
        val deliveringZero = CountDownLatch(1)
        val q = OrderedQueue<Int, Int>(2, { i -> if (i == 1) deliveringZero.await(); i }, {
            if (it == 0) { deliveringZero.countDown(); Thread.sleep(200) }
            delivered.add(it)
        })
        q.submit(0); q.submit(1)
        waitFor { delivered.size == 2 }
        assertEquals(listOf(0, 1), delivered)
        q.close()
    }

    @Test
    fun failuresAndOverflowAreClosedWithoutDelivery() {
        val q = OrderedQueue<Int, Int>(1, { i -> if (i == 4) null else if (i == 5) error("fails") else gated(i) },
            { delivered.add(it) }, maxPending = 3)
        q.submit(0)
        started.await()
        for (i in 1..6) q.submit(i)   // 1, 2 and 3 are pushed out of the three waiting places
        gate.countDown()
        waitFor { delivered.size == 2 }
        assertEquals(listOf(0, 60), delivered)
        q.close()
    }

    @Test
    fun itemsTooOldAreNeitherRunNorDelivered() {
        val now = AtomicLong()
        val worked: MutableList<Int> = Collections.synchronizedList(ArrayList())
        val q = OrderedQueue<Int, Int>(1, { i -> worked.add(i); gated(i) }, { delivered.add(it) },
            maxAgeMs = 100, clock = now::get)
        q.submit(0)
        started.await()
        now.set(50); q.submit(1)
        now.set(200); gate.countDown()
        q.submit(2)
        waitFor { delivered.isNotEmpty() && q.backlog == 0 }
        assertEquals(listOf(0, 2), worked)
        assertEquals(listOf(20), delivered)
        q.close()
    }

    @Test
    fun closeDropsWaitingWorkAndStopsDelivery() {
        val worked: MutableList<Int> = Collections.synchronizedList(ArrayList())
        val q = OrderedQueue<Int, Int>(1, { i ->
            worked.add(i); started.countDown()
            while (gate.count > 0) try { gate.await() } catch (_: InterruptedException) {}
            i
        }, { delivered.add(it) })
        q.submit(0)
        started.await()
        q.submit(1)
        q.close()
        val backlog = q.backlog
        q.submit(2)
        assertEquals(backlog, q.backlog)
        gate.countDown()
        Thread.sleep(100)
        assertEquals(listOf(0), worked)
        assertEquals(emptyList<Int>(), delivered)
    }
}
