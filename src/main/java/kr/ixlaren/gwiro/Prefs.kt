package kr.ixlaren.gwiro

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom
import java.util.Locale
import java.util.Random

/** SharedPreferences 기반 로컬 저장소 — 언어/모드/읽어주기/속도/고지·동의 여부/버블 위치. */
class Prefs(ctx: Context) {
    private val sp = ctx.getSharedPreferences("gwiro", Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = sp.getBoolean("enabled", false)
        set(v) = sp.edit().putBoolean("enabled", v).apply()

    /** 저장된 값이 없거나 지원하지 않으면 기본 로케일에 맞는 언어로 돌아간다. */
    var lang: String
        get() = sp.getString(K_LANG, null)?.takeIf(Langs::isSupported) ?: Langs.defaultFor(Locale.getDefault())
        set(v) = sp.edit().putString(K_LANG, v).apply()

    /**
     * 이 기기를 식별하는 id.
     * 없거나 형식 검증을 통과하지 못하면 새로 만들어 저장한다.
     */
    val deviceId: String
        get() {
            sp.getString(K_DEVICE, null)?.let { if (isValidDeviceId(it)) return it }
            // A missing or malformed stored id is replaced by a fresh one. apply() updates the
            // in-memory copy at once, so the next read returns the same id.
            return newDeviceId(SecureRandom()).also { sp.edit().putString(K_DEVICE, it).apply() }
        }

    var readAloud: Boolean
        get() = sp.getBoolean("readAloud", true)
        set(v) = sp.edit().putBoolean("readAloud", v).apply()

    var rate: Float
        get() = sp.getFloat("rate", 1.0f)
        set(v) = sp.edit().putFloat("rate", v).apply()

    var mode: String
        get() = sp.getString("mode", MODE_TEXT) ?: MODE_TEXT
        set(v) = sp.edit().putString("mode", v).apply()

    /** 원문을 함께 보여줄지 — 기본 끔(OFF). */
    var showOriginal: Boolean
        get() = sp.getBoolean(K_SHOW_ORIGINAL, false)
        set(v) = sp.edit().putBoolean(K_SHOW_ORIGINAL, v).apply()

    /** AI 고지를 확인했는지. */
    var aiNoticeSeen: Boolean
        get() = sp.getBoolean("aiNoticeSeen", false)
        set(v) = sp.edit().putBoolean("aiNoticeSeen", v).apply()

    /** 접근성 고지에 동의했는지. */
    var a11yConsent: Boolean
        get() = sp.getBoolean("a11yConsent", false)
        set(v) = sp.edit().putBoolean("a11yConsent", v).apply()

    /** 캡처 안내를 확인했는지. */
    var captureInfoSeen: Boolean
        get() = sp.getBoolean("captureInfoSeen", false)
        set(v) = sp.edit().putBoolean("captureInfoSeen", v).apply()

    /** 버블을 놓은 자리(px). -1이면 저장된 자리 없음. */
    var bubbleX: Int
        get() = sp.getInt("bubbleX", -1)
        set(v) = sp.edit().putInt("bubbleX", v).apply()
    /**
     * Like bubbleX, -1 means no saved position.
     */
    var bubbleY: Int
        get() = sp.getInt("bubbleY", -1)
        set(v) = sp.edit().putInt("bubbleY", v).apply()

    companion object {
        const val MODE_TEXT = "text"
        const val MODE_SOUND = "sound"
        private const val K_LANG = "lang"
        private const val K_SHOW_ORIGINAL = "showOriginal"
        private const val K_DEVICE = "deviceId"
        // deviceId 형식 — 소문자 16진수 32자
        private val HEX_RE = Regex("^[0-9a-f]{32}$")

        fun isValidDeviceId(s: String) = HEX_RE.matches(s)
        fun newDeviceId(rnd: Random): String =
            ByteArray(16).also(rnd::nextBytes).joinToString("") { "%02x".format(it) }
    }
}
