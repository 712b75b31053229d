package kr.ixlaren.gwiro

import java.io.IOException
import java.net.ServerSocket
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GwiroApp.instance.api against the stand-in server (stubs/ApiStub.java) on this machine. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    companion object {
        const val CHARS = 100
        const val SEC = 3
        private lateinit var stub: ApiStub

        @BeforeClass @JvmStatic
        fun startStub() {
            stub = ApiStub(0, CHARS, SEC)
            System.setProperty("gwiro.api", "http://127.0.0.1:${stub.port()}")
        }

        @AfterClass @JvmStatic
        fun stopStub() {
            stub.stop()
            System.clearProperty("gwiro.api")
        }
    }

    private val api get() = GwiroApp.instance.api
    private val quotas = ArrayList<Bus.Ev.Quota>()
    private val listener = object : Bus.Listener {
        override fun onBus(ev: Bus.Ev) { if (ev is Bus.Ev.Quota) quotas.add(ev) }
    }

    @Before fun listen() = Bus.add(listener)
    @After fun stopListening() = Bus.remove(listener)

    @Test
    fun translateGivesOneItemPerTextInOrderAndPostsLeft() {
        val r = api.translate(listOf("hello", "안녕", "bye"), "ko")
        assertEquals(listOf("[ko] hello", "안녕", "[ko] bye"), r.items.map { it.text })
        assertEquals(listOf("en", "ko", "en"), r.items.map { it.from })
        assertEquals(listOf(false, true, false), r.items.map { it.same })
        assertEquals(ApiClient.Left(CHARS - 10, SEC), r.left)
        assertEquals(listOf(Bus.Ev.Quota(CHARS - 10, SEC, false)), quotas)
    }

    @Test
    fun listenIsChargedItsSeconds() {
        val r = api.listen(ShortArray(24000), 16000, "ko")
        assertEquals("1.50 s of audio", r.src)
        assertEquals("[ko] 1.50 s of audio", r.text)
        assertEquals(ApiClient.Left(CHARS, SEC - 2), r.left)
        assertEquals(SEC - 2, quotas.last().sec)
    }

    @Test
    fun quotaReportsLimitLeftAndDay() {
        assertEquals(40, api.translate(List(40) { "t" }, "ko").items.size)
        val q = api.quota()
        assertEquals(ApiClient.Left(CHARS, SEC), q.limit)
        assertEquals(ApiClient.Left(CHARS - 40, SEC), q.left)
        assertEquals(LocalDate.now(ZoneId.of("Asia/Seoul")).toString(), q.day)
        assertEquals(Bus.Ev.Quota(CHARS - 40, SEC, false), quotas.last())
    }

    @Test
    fun exhaustedAllowanceGivesQuotaExceptionAndBlocks() {
        api.translate(listOf("x".repeat(CHARS)), "ko")
        assertFalse(Bus.quotaOut)
        val e = assertThrows(ApiClient.QuotaException::class.java) { api.translate(listOf("more"), "ko") }
        assertEquals(ApiClient.Left(0, SEC), e.left)
        assertTrue(Bus.quotaOut)
        assertTrue(Bus.quotaKnownOut(sec = false))
    }

    @Test
    fun otherErrorsArePlainAndBadInputIsRefusedBeforeAnyCall() {
        val e = assertThrows(ApiClient.ApiException::class.java) { api.listen(ShortArray(2), 0, "ko") }
        assertEquals(400, e.status)
        assertEquals("bad_request", e.error)
        assertFalse(e is ApiClient.QuotaException)
        assertFalse(ApiClient.parseError(429, "{\"error\":\"busy\"}") is ApiClient.QuotaException)
        assertThrows(IllegalArgumentException::class.java) { api.translate(emptyList(), "ko") }
        assertThrows(IllegalArgumentException::class.java) { api.translate(List(41) { "t" }, "ko") }
        assertEquals(CHARS, api.quota().left.chars)
    }

    @Test
    fun refusedConnectionIsTriedTwiceThenIOException() {
        val port = ServerSocket(0).use { it.localPort }
        val client = ApiClient("http://127.0.0.1:$port", GwiroApp.instance.prefs.deviceId)
        val t0 = System.nanoTime()
        val e = assertThrows(IOException::class.java) { client.quota() }
        assertFalse(e is ApiClient.ApiException)
        assertTrue(System.nanoTime() - t0 >= 600_000_000L)
    }

    @Test
    fun batchesSplitByCountAndCharsAndPcmIsLittleEndian() {
        assertEquals(listOf(listOf("a", "b"), listOf("c")), ApiClient.batches(listOf("a", "b", "c"), maxTexts = 2))
        val (x, y) = "x".repeat(4000) to "y".repeat(3000)
        assertEquals(listOf(listOf(x), listOf(y)), ApiClient.batches(listOf(x, y)))
        assertEquals(listOf(listOf("z".repeat(6000))), ApiClient.batches(listOf("z".repeat(7000))))
        assertEquals(emptyList<List<String>>(), ApiClient.batches(emptyList()))
        assertArrayEquals(byteArrayOf(0x34, 0x12, 0xFE.toByte(), 0xFF.toByte()), ApiClient.pcmToBytes(shortArrayOf(0x1234, -2)))
    }
}
