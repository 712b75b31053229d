package kr.ixlaren.gwiro

import java.util.ArrayDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 작업을 최대 [parallel]개 동시에 돌리되, 결과 납품은 제출 순서대로 하는 큐.
 *
 * 제출마다 번호가 매겨지고, 납품은 "지금 기다리는 번호"가 끝났을 때만
 * 일어난다. 실패(null)·폐기된 번호도 빈 결과로 닫혀 뒤따르는 납품을 막지 않는다.
 *
 * @param work 풀 스레드에서 실행 — [submit]의 파라미터를 받아 결과를
 *             돌려준다(예외는 null로 흡수 — 빈 결과).
 * @param deliver 결과를 제출 순서대로 받는다. null 결과나 폐기된 번호는
 *                이 콜백 없이 건너뜀.
 * @param maxPending 아직 처리 시작 전인 대기열의 상한 — 넘쳐 앞에서 밀린
 *                   항목은 빈 결과로 닫혀 납품을 막지 않는다.
 * @param clock 밀리초 단위 시간 공급원.
 */
class OrderedQueue<T, R>(
    parallel: Int = 2,
    private val work: (T) -> R?,
    private val deliver: (R) -> Unit,
    /** 아직 처리 시작 전 대기열의 상한. */
    private val maxPending: Int = 4,
    /** 제출 후 이 시간이 지난 항목은 처리·납품하지 않고 폐기. */
    private val maxAgeMs: Long = 20_000L,
    /** 밀리초 단위 시간 공급원 — 기본은 System.nanoTime 기반. */
    private val clock: () -> Long = { System.nanoTime() / 1_000_000L },
) {

    private class Job<T>(val seq: Long, val item: T, val at: Long)
    private class Done<R>(val r: R, val at: Long)

    // parallel must be at least 1; newFixedThreadPool rejects smaller values.
    private val pool: ExecutorService = Executors.newFixedThreadPool(parallel)
    private val lock = Any()

    // 아직 처리 시작 전인 작업.
    private val pending = ArrayDeque<Job<T>>()

    // 작업을 마친 seq별 결과. 결과가 없어도(NONE) "끝났다"는 표시로 남겨
    // nextOut 진행을 막지 않는다 — 납품하면 바로 지운다.
    // 센티넬 — "결과 없음"을 이 객체로 표시해 납품 없이 그 번호만 닫는다.
    private companion object {
        val NONE = Any()
    }

    private var nextSeq = 0L   // 다음 submit에 부여할 번호
    private var nextOut = 0L   // 다음에 납품할 번호
    private val done = HashMap<Long, Any?>()
    // 납품할 결과(번호 순)와 지금 납품 중인 스레드가 있는지 — 한 번에 한 스레드만 납품해 순서를 지킨다.
    private val outbox = ArrayDeque<R>()
    private var delivering = false
    @Volatile private var closed = false

    /** 아직 납품(또는 건너뜀)되지 않은 번호 수. */
    val backlog: Int get() = synchronized(lock) { (nextSeq - nextOut).toInt() }

    // Each call takes a new seq even when it is dropped later, so seq order is submission order
    // and every seq must still be closed through complete().
    fun submit(item: T) {
        if (closed) return
        val droppedSeqs = ArrayList<Long>()
        synchronized(lock) {
            pending.addLast(Job(nextSeq++, item, clock()))
            while (pending.size > maxPending) {
                // 넘친 앞쪽 항목 — 즉시 null로 닫아 뒤따르는 납품을 막지 않게 함.
                val dropped = pending.removeFirst()
                droppedSeqs.add(dropped.seq)
            }
        }
        // 밀려난 번호는 lock 밖에서 닫는다.
        for (seq in droppedSeqs) complete(seq, null, 0L)
        // 풀이 실행을 거부하면 마지막 대기 작업을 빈 결과로 닫는다.
        try { pool.execute { runNext() } } catch (_: Exception) {
            // A rejected execute takes back the tail job instead; null means close() already
            // emptied pending.
            val job = synchronized(lock) { pending.pollLast() } ?: return
            complete(job.seq, null, 0L)
        }
    }

    private fun runNext() {
        // Tasks are not tied to jobs: each task takes the oldest pending job. Overflow eviction or
        // close() can leave a task with nothing to run, so it returns.
        val job = synchronized(lock) { pending.pollFirst() } ?: return  // 밀려나 처리 안 되고 빠짐, 또는 닫힘
        val value = if (clock() - job.at > maxAgeMs) null
                    else try { work(job.item) } catch (_: Throwable) { null }
        complete(job.seq, value, job.at)
    }

    private fun complete(seq: Long, r: R?, at: Long) {
        // 결과가 없어도 "끝났다"는 사실 자체는 남겨 nextOut 진행이 막히지 않게 한다.
        synchronized(lock) {
            // Every seq has to reach done, null results included. A seq that never arrives stalls
            // nextOut, and no later result is ever delivered.
            done[seq] = if (r == null) NONE else Done(r, at)
            // 앞차례부터 연속으로 끝난 것만 뽑아 납품. 중간이 끝나지 않았다면
            // 멈춰서 기다린다. NONE은 납품 없이 그 번호만 닫고, 너무 오래된
            // 결과도 납품하지 않는다.
            while (done.containsKey(nextOut)) {
                val peek = done.remove(nextOut)
                nextOut++
                if (peek is Done<*> && clock() - peek.at <= maxAgeMs) {
                    @Suppress("UNCHECKED_CAST")
                    outbox.addLast(peek.r as R)
                }
            }
            // A thread that finds another delivering leaves its results to that one, so results
            // from two workers are never delivered out of seq order.
            if (delivering) return
            delivering = true
        }
        // The callback runs outside the lock, so a slow deliver does not block submit or the
        // workers.
        while (true) {
            val r2 = synchronized(lock) { outbox.pollFirst().also { if (it == null) delivering = false } } ?: return
            // 이미 닫힌 큐는 더는 납품하지 않는다.
            if (closed) continue
            try { deliver(r2) } catch (e: Throwable) { synchronized(lock) { delivering = false }; throw e }
        }
    }

    /** 대기 중/예약된 작업을 모두 폐기하고 풀을 멈춘다. */
    fun close() {
        closed = true
        synchronized(lock) { pending.clear() }
        pool.shutdownNow()
        try { pool.awaitTermination(1, TimeUnit.SECONDS) } catch (_: InterruptedException) {}
    }
}
