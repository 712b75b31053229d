/*
 * Sends translation, speech and quota requests to a REST server, identifying the device by an
 * X-Device header, and turns the JSON replies into small data classes. Each public method builds a
 * body, goes through call for the HTTP exchange and retry, parses the reply, then posts any
 * remaining-usage figures on Bus as a Quota event. Server errors become ApiException, or
 * QuotaException for an exhausted quota, and a quota error also posts a blocked event before it is
 * rethrown. The companion object holds the pure helpers: batching, JSON parsing, PCM encoding and
 * stream reading.
 */
package kr.ixlaren.gwiro

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * 서버 REST 클라이언트. 앱은 X-Device(deviceId)만 들고 /v1/translate · /v1/listen · /v1/quota를 호출한다.
 *
 * - HttpURLConnection 사용. 스레딩은 호출자가 결정.
 * - 응답의 left(남은 사용량)를 Bus.post(Quota)로 브로드캐스트해 카운터/차단을 갱신.
 * - 429 quota → QuotaException, 그 외 서버 오류 → ApiException. 네트워크 오류는 1회 재시도.
 */
class ApiClient(private val base: String, private val deviceId: String) {

    data class TItem(val text: String, val from: String, val same: Boolean)
    data class TResult(val items: List<TItem>, val left: Left?)
    data class LResult(val src: String, val text: String, val from: String, val same: Boolean, val left: Left?)
    data class Quota(val left: Left, val limit: Left, val day: String)
    /**
     * Used both for remaining usage and for the daily limit, with a character count and a second
     * count.
     */
    data class Left(val chars: Int, val sec: Int)

    /**
     * Extends IOException, so call must catch it before IOException; otherwise HTTP errors would
     * be retried like network failures.
     */
    open class ApiException(val status: Int, val error: String, val left: Left?) : IOException("HTTP $status $error")
    class QuotaException(left: Left?) : ApiException(429, "quota", left)

    fun translate(texts: List<String>, to: String): TResult {
        /**
         * Only the item count is checked here, not MAX_CHARS; callers split larger lists with
         * batches first.
         */
        require(texts.isNotEmpty() && texts.size <= MAX_TEXTS)
        val body = JSONObject().put("texts", JSONArray(texts)).put("to", to).toString().toByteArray(Charsets.UTF_8)
        val r = parseTranslate(call("POST", "/v1/translate", "application/json", body))
        r.left?.let { postQuota(it) }
        return r
    }

    fun listen(pcm: ShortArray, rate: Int, to: String): LResult {
        val body = pcmToBytes(pcm)
        // The language is URL-encoded because it goes into the query string, while rate is an Int
        // and needs no encoding.
        val toParam = URLEncoder.encode(to, "UTF-8")
        val r = parseListen(call("POST", "/v1/listen?to=$toParam&rate=$rate", "application/octet-stream", body))
        r.left?.let { postQuota(it) }
        return r
    }

    fun quota(): Quota {
        val q = parseQuota(call("GET", "/v1/quota", null, null))
        postQuota(q.left)
        return q
    }

    private fun postQuota(left: Left) {
        // quota 소진(0 남음) = 차단.
        Bus.post(Bus.Ev.Quota(left.chars, left.sec, left.chars <= 0 && left.sec <= 0))
    }

    private fun onApiError(e: ApiException) {
        if (e is QuotaException) {
            // A 429 reply without a left object is treated as zero remaining.
            val l = e.left ?: Left(0, 0)
            Bus.post(Bus.Ev.Quota(l.chars, l.sec, true))
        }
    }

    private fun call(method: String, path: String, contentType: String?, body: ByteArray?): String {
        fun once(): String {
            val conn = URL(base + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 10_000
                conn.readTimeout = 30_000
                conn.useCaches = false
                conn.setRequestProperty("X-Device", deviceId)
                conn.setRequestProperty("Accept", "application/json")
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", contentType ?: "application/octet-stream")
                    // Fixed-length mode sends the exact byte count instead of buffering the whole
                    // body in the connection.
                    conn.setFixedLengthStreamingMode(body.size)
                    conn.outputStream.use { it.write(body) }
                }
                val code = conn.responseCode
                // Error replies carry their JSON on errorStream, which readAll turns into an empty
                // string if it is null.
                val text = readAll(if (code in 200..299) conn.inputStream else conn.errorStream)
                if (code !in 200..299) throw parseError(code, text)
                return text
            } finally {
                conn.disconnect()
            }
        }
        // Network failures are retried once after 600 ms, but an ApiException is rethrown at once.
        // An IOException on the second attempt propagates unchanged.
        return try {
            once()
        } catch (e: ApiException) {
            onApiError(e); throw e
        } catch (e: IOException) {
            // 네트워크 일시 오류 → 600ms 뒤 1회 재시도.
            try { Thread.sleep(600) } catch (ignored: InterruptedException) {}
            try {
                once()
            } catch (e2: ApiException) {
                onApiError(e2); throw e2
            }
        }
    }

    companion object {
        const val MAX_TEXTS = 40        // 호출당 최대 건수
        const val MAX_CHARS = 6000      // 배치당 최대 글자 수

        /** texts를 maxTexts건·maxChars자 이하 배치로 쪼갠다. */
        fun batches(texts: List<String>, maxTexts: Int = MAX_TEXTS, maxChars: Int = MAX_CHARS): List<List<String>> {
            val out = ArrayList<List<String>>()
            var cur = ArrayList<String>()
            var chars = 0
            for (t in texts) {
                // A 7000-character text becomes a single 6000-character batch on its own.
                val cut = if (t.length > maxChars) t.substring(0, maxChars) else t  // 너무 긴 1건은 maxChars로 자름
                if (cur.isNotEmpty() && (cur.size >= maxTexts || chars + cut.length > maxChars)) {
                    out.add(cur); cur = ArrayList(); chars = 0
                }
                cur.add(cut); chars += cut.length
            }
            if (cur.isNotEmpty()) out.add(cur)
            return out
        }

        fun parseTranslate(json: String): TResult {
            val root = JSONObject(json)
            val arr = root.optJSONArray("items") ?: JSONArray()
            val items = ArrayList<TItem>(arr.length())
            for (i in 0 until arr.length()) {
                // A non-object entry yields TItem("", "", false), so item positions still match
                // the request.
                val o = arr.optJSONObject(i) ?: JSONObject()
                items.add(TItem(o.optString("text", ""), o.optString("from", ""), o.optBoolean("same", false)))
            }
            return TResult(items, parseLeft(root.optJSONObject("left")))
        }

        fun parseListen(json: String): LResult {
            val root = JSONObject(json)
            return LResult(
                root.optString("src", ""), root.optString("text", ""), root.optString("from", ""),
                root.optBoolean("same", true), parseLeft(root.optJSONObject("left")),
            )
        }

        fun parseQuota(json: String): Quota {
            val root = JSONObject(json)
            return Quota(
                parseLeft(root.optJSONObject("left")) ?: Left(0, 0),
                parseLeft(root.optJSONObject("limit")) ?: Left(0, 0),
                root.optString("day", ""),
            )
        }

        fun parseLeft(o: JSONObject?): Left? =
            if (o == null) null else Left(o.optInt("chars", 0), o.optInt("sec", 0))

        /**
         * A body that is not JSON leaves the error as "http". Only 429 together with "quota" gives
         * QuotaException, and any other 429 is a plain ApiException.
         */
        fun parseError(code: Int, body: String): ApiException {
            var err = "http"
            var left: Left? = null
            try {
                val o = JSONObject(body)
                err = o.optString("error", err)
                left = parseLeft(o.optJSONObject("left"))
            } catch (ignored: Exception) {}
            return if (code == 429 && err == "quota") QuotaException(left) else ApiException(code, err, left)
        }

        /** PCM16 → 리틀엔디언 바이트. */
        fun pcmToBytes(pcm: ShortArray): ByteArray {
            val out = ByteArray(pcm.size * 2)
            for (i in pcm.indices) {
                val s = pcm[i].toInt()
                out[i * 2] = (s and 0xff).toByte()
                // The low byte comes first, so -2 (0xFFFE) is written as 0xFE, 0xFF.
                out[i * 2 + 1] = ((s shr 8) and 0xff).toByte()
            }
            return out
        }

        private fun readAll(s: InputStream?): String {
            if (s == null) return ""
            // use closes the stream even if a read fails, and the collected bytes are decoded as
            // UTF-8.
            return s.use { ins ->
                val b = ByteArrayOutputStream()
                val buf = ByteArray(8192)
                while (true) {
                    val n = ins.read(buf)
                    if (n < 0) break
                    b.write(buf, 0, n)
                }
                b.toString("UTF-8")
            }
        }
    }
}
