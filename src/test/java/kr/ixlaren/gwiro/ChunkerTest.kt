package kr.ixlaren.gwiro

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChunkerTest {
    private val frame = 320 // 20 ms at 16 kHz

    /** frames of a constant level: 0 is silence, 1000 is speech (above the 420 floor). */
    private fun pcm(vararg runs: Pair<Int, Int>) =
        runs.flatMap { (frames, level) -> List(frames * frame) { level.toShort() } }.toShortArray()

    /** Fed in uneven pieces, as a recorder hands them on. */
    private fun Chunker.feedAll(pcm: ShortArray) =
        pcm.toList().chunked(123).flatMap { feed(it.toShortArray()) }

    @Test
    fun utteranceClosesOnSilenceWithPrerollAndTrimmedTail() {
        val c = Chunker()
        val out = c.feedAll(pcm(15 to 0, 100 to 1000, 30 to 0))
        assertEquals(1, out.size)
        // 10 frames of preroll, the speech, then 10 of the 20 silent frames that closed it
        assertEquals(120 * frame, out[0].size)
        assertEquals(0, out[0][10 * frame - 1].toInt())
        assertEquals(1000, out[0][10 * frame].toInt())
        assertEquals(0, out[0].last().toInt())
        assertEquals(30 * 20L, c.quietMs)
        assertTrue(c.flush().isEmpty())
    }

    @Test
    fun shortPausesMergeUntilTheMinimumAndLongSpeechIsCutAtTheMaximum() {
        val c = Chunker()
        assertTrue(c.feedAll(pcm(20 to 1000, 30 to 0)).isEmpty())
        val min = c.feedAll(pcm(10 to 0))
        assertEquals(listOf(60 * frame), min.map { it.size })
        val max = c.feedAll(pcm(450 to 1000))
        assertEquals(listOf(400 * frame), max.map { it.size })
        assertEquals(listOf(50 * frame), c.flush().map { it.size })
    }

    @Test
    fun chunksWithTooLittleSpeechAreDropped() {
        val c = Chunker()
        assertTrue(c.feedAll(pcm(5 to 1000, 60 to 0)).isEmpty())
        c.feedAll(pcm(11 to 1000))
        assertTrue(c.flush().isEmpty())
    }

    @Test
    fun noiseFloorRaisesTheSpeechThreshold() {
        val c = Chunker()
        assertTrue(c.isSpeech(ShortArray(frame) { 800 }))
        c.feedAll(pcm(50 to 300))
        assertFalse(c.isSpeech(ShortArray(frame) { 800 }))
        assertEquals(5.0, Chunker.rms(shortArrayOf(5, -5, 5, -5)), 0.0)
        assertEquals(0.0, Chunker.rms(ShortArray(0)), 0.0)
        assertEquals(300, Chunker.peak(shortArrayOf(1, -300, 200, Short.MIN_VALUE), 3))
    }
}
