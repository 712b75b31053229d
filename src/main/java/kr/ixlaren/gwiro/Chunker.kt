package kr.ixlaren.gwiro

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 무음 기반 발화 청킹 — STT 요청을 "말 단위"로 자른다.
 *
 *  - 적응 노이즈 플로어 + 절대 바닥으로 무음 판정
 *  - 프리롤: 음성 시작 ~padMs 앞부터 포함 → 초성 안 잘림
 *  - 길이 가드: minMs 전에는 무음으로 닫지 않고, maxMs에서 강제 절삭해 지연 상한 보장
 *  - 음성 프레임이 minSpeechMs 미만인 청크는 보내지 않음
 *
 * 순수 로직(안드로이드 의존 없음).
 * 입력과 출력은 PCM16 mono.
 */
class Chunker(
    val sampleRate: Int = 16000,
    val frameMs: Int = 20,
    val silenceCutMs: Int = 400,
    val minMs: Int = 1200,
    val maxMs: Int = 8000,
    val padMs: Int = 200,        // 프리롤 = 꼬리 패딩
    val absThreshold: Double = 420.0,
    val noiseFactor: Double = 3.0,
    val minSpeechMs: Int = 240,  // 청크에 음성이 이 미만이면 전송 안 함(무음만 있는 청크 차단)
) {
    /**
     * With the defaults, 16000 * 20 / 1000 = 320 samples per frame.
     */
    val frameSize = sampleRate * frameMs / 1000

    /**
     * Integer division truncates. With the defaults, cut 20, min 60, max 400, pad 10 and minSpeech
     * 12 frames.
     */
    private val silenceCutFrames = silenceCutMs / frameMs
    private val minFrames = minMs / frameMs
    private val maxFrames = maxMs / frameMs
    private val padFrames = padMs / frameMs
    private val minSpeechFrames = max(1, minSpeechMs / frameMs)

    var noiseFloor = 0.0
        private set
    private val pending = ShortArray(frameSize)
    private var pendingLen = 0

    private val preroll = ArrayDeque<ShortArray>()   // 음성 시작 전 보관
    private val seg = ArrayList<ShortArray>()        // 음성 구간 누적

    private var inSeg = false                        // 누적 중
    private var speechFrames = 0                     // 청크 내 음성 프레임 수
    private var silentRun = 0                        // 연속 무음 프레임

    // 연속 무음 ms — 말하는 중엔 0, 멈추면 프레임마다 쌓인다.
    var quietMs: Long = 0L
        private set

    /**
     * noiseFloor survives reset and flush.
     */
    fun reset() {
        pendingLen = 0
        preroll.clear()
        seg.clear()
        inSeg = false
        speechFrames = 0
        silentRun = 0
        quietMs = 0L
    }

    /** 샘플 공급 → 닫힌 청크(0개 이상) 반환 */
    fun feed(samples: ShortArray, count: Int = samples.size): List<ShortArray> {
        val out = ArrayList<ShortArray>()
        var i = 0
        while (i < count) {
            // Samples short of a full frame stay in pending across feed calls.
            val take = min(frameSize - pendingLen, count - i)
            System.arraycopy(samples, i, pending, pendingLen, take)
            pendingLen += take
            i += take
            if (pendingLen == frameSize) {
                // pending is reused for the next frame, and stored frames must not alias it.
                onFrame(pending.copyOf(), out)
                pendingLen = 0
            }
        }
        return out
    }

    /** 녹음 종료 시 누적 중이던 청크를 닫음 */
    fun flush(): List<ShortArray> {
        val out = ArrayList<ShortArray>()
        if (inSeg) emit(true, out)
        reset()
        return out
    }

    private fun onFrame(frame: ShortArray, out: MutableList<ShortArray>) {
        val speech = isSpeech(frame)
        quietMs = if (speech) 0L else quietMs + frameMs

        if (!inSeg) {
            if (speech) {
                inSeg = true
                // Preroll frames count toward seg.size, and so toward minFrames and maxFrames.
                seg.clear(); seg.addAll(preroll); preroll.clear()
                seg.add(frame)
                speechFrames = 1; silentRun = 0
            } else {
                preroll.addLast(frame)
                while (preroll.size > padFrames) preroll.removeFirst()
            }
            return
        }

        // 누적 중
        seg.add(frame)
        if (speech) { speechFrames++; silentRun = 0 } else silentRun++

        if (seg.size >= maxFrames) {        // 강제 절삭(지연 상한) — 꼬리 여유 없음
            emit(false, out)
        } else if (silentRun >= silenceCutFrames && seg.size >= minFrames) {
            emit(true, out)                 // 꼬리 padMs 여유 + 닫음
        }
        // minMs 미달 무음은 계속 누적 → 짧은 휴지는 합쳐짐
    }

    /** trimTail: true면 padMs를 넘는 꼬리 무음을 잘라내고, 잘린 부분의 끝 padMs를 다음 프리롤로 넘김 */
    private fun emit(trimTail: Boolean, out: MutableList<ShortArray>) {
        val (main, carry) = if (trimTail && silentRun > padFrames) {
            // Silence beyond padFrames is dropped, but never below minFrames. With defaults, seg
            // 80 and silentRun 20 give mainEnd max(60, 70) = 70, and the last 10 frames carry
            // over.
            val mainEnd = max(min(minFrames, seg.size), seg.size - (silentRun - padFrames))
            seg.subList(0, mainEnd) to seg.subList(mainEnd, seg.size)
        } else seg to emptyList<ShortArray>()
        // Chunks with too little speech are dropped, but their tail still seeds the preroll.
        if (speechFrames >= minSpeechFrames) {
            val total = main.sumOf { it.size }
            val joined = ShortArray(total)
            var off = 0
            for (f in main) { System.arraycopy(f, 0, joined, off, f.size); off += f.size }
            out.add(joined)
        }
        preroll.clear()
        carry.takeLast(padFrames).forEach(preroll::addLast)
        seg.clear(); inSeg = false; speechFrames = 0; silentRun = 0
    }

    fun isSpeech(frame: ShortArray): Boolean {
        val r = rms(frame)
        val thr = max(absThreshold, noiseFloor * noiseFactor)
        val speech = r >= thr
        // The floor only learns from non-speech frames, as a 0.95/0.05 average. The first one sets
        // it directly.
        if (!speech) noiseFloor = if (noiseFloor == 0.0) r else noiseFloor * 0.95 + r * 0.05
        return speech
    }

    companion object {
        fun rms(frame: ShortArray): Double {
            if (frame.isEmpty()) return 0.0
            var sum = 0.0
            for (s in frame) sum += s.toDouble() * s
            return kotlin.math.sqrt(sum / frame.size)
        }

        /** buf 앞 n개 샘플의 최대 절댓값 */
        fun peak(buf: ShortArray, n: Int): Int =
            (0 until n).fold(0) { m, i -> max(m, abs(buf[i].toInt())) }
    }
}
