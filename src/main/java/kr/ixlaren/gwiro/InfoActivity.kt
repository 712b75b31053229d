/*
 * Shows one of four read-only information pages, chosen by a string extra: privacy policy, AI use,
 * business details, or accessibility-service guidance. onCreate builds a vertical root with a
 * header (back button, title, logo) and a weighted ScrollView column, then hands that column to
 * one builder per page type. The shared helpers section and iconSection append headings and body
 * text to the column. Only the accessibility page also receives the root, so it can append a
 * consent bar under the scroll area. That bar stores consent in app prefs and then either opens
 * the system accessibility settings or posts a Bus event.
 */
package kr.ixlaren.gwiro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

/**
 * 개인정보 처리방침 / AI 사용 안내 / 사업자 정보 / 접근성 사용 안내 화면 (시스템 바 영역만큼 안쪽 여백).
 */
class InfoActivity : Activity() {

    /**
     * Intent extra key and page type values; a missing extra or any unrecognised value falls
     * through to the privacy page, both in titleOf and in the dispatch in onCreate.
     */
    companion object {
        const val EXTRA_TYPE = "type"
        const val TYPE_PRIVACY = "privacy"
        const val TYPE_AI = "ai"
        const val TYPE_BUSINESS = "business"
        const val TYPE_A11Y = "a11y"   // 접근성 서비스 사용 안내

        // 사업자 정보(개인정보 처리방침의 보호책임자 항목에도 쓰임).
        const val BIZ_NAME = "예시상사"
        const val BIZ_CEO = "홍길동"
        const val BIZ_NO = "000-00-00000"
        const val BIZ_ADDR = "서울특별시 예시구 예시로 1"
        const val BIZ_MAIL = "contact@biz.example"

        /** 접근성 설정 화면을 연다. 열 수 없으면 안내 토스트만 띄운다. */
        fun openA11ySettings(ctx: Context) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity Context such as a
                // service or the application, where starting an activity without a new task
                // throws.
                ctx.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (_: Exception) {
                // Any failure to start settings, including no matching activity, ends here with a
                // long toast instead of a crash.
                Toast.makeText(ctx, Kit.named(ctx, R.string.a11y_settings_toast), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Shorthand so every padding, size and line-spacing value below can be written in dp.
     */
    private fun dp(v: Int) = Ui.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra(EXTRA_TYPE) ?: TYPE_PRIVACY

        // 헤더 + 본문 스크롤.
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setBackgroundColor(Ui.bg)
            // On API 30 and later the root is padded by the system bar insets, so the header and
            // the accessibility bottom bar sit clear of the status and navigation bars; on older
            // versions the padding is left unchanged. The insets are returned as given.
            setOnApplyWindowInsetsListener { v, insets ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val b = insets.getInsets(WindowInsets.Type.systemBars())
                    v.setPadding(b.left, b.top, b.right, b.bottom)
                }
                insets
            }
        }

        // 헤더
        root.addView(LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(8), dp(6), dp(16), dp(6))
            // A right chevron rotated 180 degrees serves as the back arrow; 11dp padding on each
            // side of a 48dp box leaves a 26dp icon inside a 48dp touch target.
            addView(ImageView(this@InfoActivity).apply {
                setImageResource(R.drawable.ic_chevron_right); rotation = 180f; setColorFilter(Ui.ink)
                setPadding(dp(11), dp(11), dp(11), dp(11)); contentDescription = "뒤로"
                setOnClickListener { finish() }
            }, LinearLayout.LayoutParams(dp(48), dp(48)))
            // Width 0 with weight 1 lets the title take the space between the 48dp back button and
            // the logo.
            addView(Kit.text(context, titleOf(type), 18f, bold = true), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(Kit.logo(context, 32))
        })

        // isFillViewport stretches the column to the viewport height when the content is shorter
        // than the screen.
        val scroll = ScrollView(this).apply { isFillViewport = true }
        val col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(dp(16), dp(8), dp(16), dp(28))
        }
        scroll.addView(col)
        // Height 0 with weight 1 gives the scroll view all height left after the header and any
        // later child, so the bar that buildA11y adds after it stays pinned at the bottom.
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // Only buildA11y receives root, because it adds a second child after the scroll view
        // rather than content inside it.
        when (type) {
            TYPE_AI -> buildAi(col)
            TYPE_BUSINESS -> buildBusiness(col)
            TYPE_A11Y -> buildA11y(col, root)
            else -> buildPrivacy(col)
        }

        // The content view is set only after the whole tree is built, so the first layout pass
        // already includes the page's content.
        setContentView(root)
    }

    private fun titleOf(type: String) = when (type) {
        TYPE_AI -> "AI 사용 안내"
        TYPE_BUSINESS -> "사업자 정보"
        TYPE_A11Y -> "접근성 사용 안내"
        else -> "개인정보 처리방침"
    }

    /** 줄글 섹션. */
    private fun section(col: LinearLayout, heading: String, body: String) {
        // Headings are 16 bold and bodies 14 in Ui.ink2; the body line spacing is dp(4) in pixels
        // added per line, with a multiplier of 1.
        col.addView(Kit.text(this, heading, 16f, bold = true), Kit.lp(this, 22))
        col.addView(Kit.text(this, body, 14f, Ui.ink2).apply { setLineSpacing(dp(4).toFloat(), 1f) }, Kit.lp(this, 6))
    }

    /** 아이콘 박스가 좌측에 붙는 카드 섹션. */
    private fun iconSection(col: LinearLayout, ic: Int, bg: Int, tint: Int, heading: String, body: String) {
        // A horizontal card: the icon box sits on the left at its own size, and the text column
        // takes the remaining width through width 0 and weight 1, with 14dp left padding
        // separating it from the icon.
        col.addView(Kit.card(this).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(dp(16), dp(16), dp(16), dp(16))
            addView(Kit.icon(this@InfoActivity, ic, bg, tint, 44, 22, 14f))
            addView(LinearLayout(this@InfoActivity).apply {
                orientation = LinearLayout.VERTICAL; setPadding(dp(14), 0, 0, 0)
                addView(Kit.text(this@InfoActivity, heading, 16f, bold = true))
                addView(Kit.text(this@InfoActivity, body, 13.5f, Ui.ink2).apply { setLineSpacing(dp(3).toFloat(), 1f) },
                    Kit.lp(this@InfoActivity, 4))
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }, Kit.lp(this, 10))
    }

    // ─── 접근성 서비스 사용 안내 ─────────────────────────────────────────────

    private fun buildA11y(col: LinearLayout, root: LinearLayout) {
        col.addView(Kit.card(this).apply {
            // The card's default background is replaced by the soft gradient with a lavender
            // outline, and its elevation is cleared so the hero card looks flat.
            background = Ui.gradient(this@InfoActivity, Ui.gradSoft, 22f, Ui.lavLine, 1f); elevation = 0f
            setPadding(dp(20), dp(20), dp(20), dp(20))
            addView(Kit.logo(this@InfoActivity, 52))
            addView(Kit.text(this@InfoActivity, Kit.named(this@InfoActivity, R.string.a11y_hero), 22f).apply {
                typeface = Ui.fontHeavy; setLineSpacing(dp(3).toFloat(), 1f)
            }, Kit.lp(this@InfoActivity, 12))
            addView(Kit.text(this@InfoActivity, "허용하기 전에 무엇을 읽고, 왜 쓰는지 꼭 확인해 주세요.", 14f, Ui.ink2),
                Kit.lp(this@InfoActivity, 6))
        }, Kit.lp(this, 8))

        iconSection(col, R.drawable.ic_a11y, Ui.icMintBg, Ui.icMint,
            "무엇을 읽나요", Kit.named(this, R.string.a11y_reads))
        iconSection(col, R.drawable.ic_overlay, Ui.icLavBg, Ui.icLav,
            "왜 쓰나요", Kit.named(this, R.string.a11y_why))
        iconSection(col, R.drawable.ic_globe, Ui.icBlueBg, Ui.icBlue,
            "어디로 가나요", Kit.named(this, R.string.a11y_where))

        section(col, "저장하나요",
            "아니요. 읽은 글과 번역문은 폰과 서버 어디에도 저장하지 않아요. " +
                "같은 글을 다시 번역하지 않도록 앱이 켜져 있는 동안 메모리에만 잠깐 두고, " +
                "끄면 사라져요. 서버에는 하루 사용량 숫자(글자 수, 초)만 남아요.")
        section(col, "언제든 끌 수 있어요", Kit.named(this, R.string.a11y_off))
        // The restricted-setting explanation is shown only on API 33 and later, matching the extra
        // app-info button in the bottom bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            section(col, "회색으로 막혀 눌리지 않으면", Kit.named(this, R.string.a11y_restricted))
        }

        // 하단 동의/설정 바
        val agreed = GwiroApp.instance.prefs.a11yConsent
        root.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(dp(16), dp(12), dp(16), dp(16)); setBackgroundColor(Ui.bg)
            addView(Kit.button(this@InfoActivity,
                if (agreed) "접근성 설정 열기" else "동의하고 설정 열기") {
                // Consent is stored before anything else. If Bus reports the service is not
                // connected, system settings are opened; otherwise a Settings event is posted
                // instead. The page closes in both cases.
                GwiroApp.instance.prefs.a11yConsent = true
                if (!Bus.a11yConnected) openA11ySettings(this@InfoActivity) else Bus.post(Bus.Ev.Settings)
                finish()
            }, Kit.lp(this@InfoActivity))
            // 접근성이 회색으로 막혀 있을 때(Android 13+) 앱 정보 화면으로 안내하는 버튼.
            if (agreed && !Bus.a11yConnected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                addView(Kit.button(this@InfoActivity, "막혀 있으면: 앱 정보 열기", false) {
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                    Toast.makeText(this@InfoActivity, Kit.named(this@InfoActivity,R.string.a11y_restricted_toast), Toast.LENGTH_LONG).show()
                }, Kit.lp(this@InfoActivity, 8))
            }
            // The decline button appears only before consent. It shows a short toast and closes
            // the page without writing consent.
            if (!agreed) addView(Kit.button(this@InfoActivity, "동의하지 않음", false) {
                Toast.makeText(this@InfoActivity, Kit.named(this@InfoActivity,R.string.a11y_disagree), Toast.LENGTH_SHORT).show(); finish()
            }, Kit.lp(this@InfoActivity, 8))
            addView(Kit.text(this@InfoActivity, Kit.named(this@InfoActivity,R.string.a11y_settings_hint), 12f, Ui.ink3).apply {
                gravity = Gravity.CENTER
            }, Kit.lp(this@InfoActivity, 10))
            // Set after the children are added, this replaces the earlier plain background with a
            // top-rounded surface gradient. The 8dp elevation lifts the bar above the scrolling
            // content.
            background = Ui.gradientTop(this@InfoActivity, intArrayOf(Ui.surface, Ui.surface), 24f)
            elevation = dp(8).toFloat()
        })
    }

    // ─── AI 사용 안내 ────────────────────────────────────────────────────────

    private fun buildAi(col: LinearLayout) {
        // The AI page is a gradient hero card with logo and title, followed by three text
        // sections; two are literal strings and the third comes from a string resource.
        col.addView(Kit.card(this).apply {
            background = Ui.gradient(this@InfoActivity, Ui.gradSoft, 22f, Ui.lavLine, 1f); elevation = 0f
            setPadding(dp(20), dp(20), dp(20), dp(20))
            addView(Kit.logo(this@InfoActivity, 48))
            addView(Kit.text(this@InfoActivity, Kit.named(this@InfoActivity,R.string.ai_title), 20f).apply { typeface = Ui.fontHeavy },
                Kit.lp(this@InfoActivity, 12))
        }, Kit.lp(this, 8))
        section(col, "AI가 하는 일",
            "· 받아쓰기: 영상 소리를 AI(음성 인식)가 글로 옮겨요.\n" +
                "· 번역: 화면 글과 받아쓴 글을 AI가 내 언어로 번역해요.\n" +
                "· 읽어 주기: 폰의 음성 합성(AI 음성)이 번역을 읽어요. 사람 목소리가 아니에요."
        )
        section(col, "알아 두세요", "AI 결과는 원문과 뜻이 다르거나 빠진 부분이 있을 수 있어요. 돈, 건강, 법처럼 중요한 내용은 원문을 함께 확인해 주세요. 번역 창의 '원문' 단추를 누르면 원문을 같이 볼 수 있어요.")
        section(col, "자동 결정", Kit.named(this,R.string.ai_auto))
    }

    // ─── 사업자 정보 ─────────────────────────────────────────────────────────

    private fun buildBusiness(col: LinearLayout) {
        // Five label/value rows go inside one card, and only the email row gets a click handler.
        col.addView(Kit.card(this).apply {
            addBizLine("상호", BIZ_NAME)
            addBizLine("대표", BIZ_CEO)
            addBizLine("사업자등록번호", BIZ_NO)
            addBizLine("주소", BIZ_ADDR)
            addBizLine("이메일", BIZ_MAIL) { mailTo() }
        }, Kit.lp(this, 8))
        // A muted note under the card sends service and privacy requests to the email shown above.
        col.addView(Kit.text(this, "서비스 문의와 개인정보 관련 요청은 위 이메일로 보내 주세요.", 13.5f, Ui.ink3),
            Kit.lp(this, 12))
    }

    private fun mailTo() {
        try {
            // ACTION_SENDTO with a mailto: URI targets mail apps only, with the business address
            // as recipient.
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$BIZ_MAIL")))
        } catch (_: Exception) { /* 메일 앱이 없으면 조용히 무시 */ }
    }

    /**
     * Written as an extension on LinearLayout so it can be called inside the card's apply block.
     * It adds a row with a fixed 96dp label column, which keeps all the values left-aligned with
     * each other.
     */
    private fun LinearLayout.addBizLine(label: String, value: String, onClick: (() -> Unit)? = null) {
        addView(LinearLayout(this@InfoActivity).apply {
            orientation = LinearLayout.HORIZONTAL; setPadding(0, dp(9), 0, dp(9))
            addView(Kit.text(this@InfoActivity, label, 14f, Ui.ink2), LinearLayout.LayoutParams(dp(96), LinearLayout.LayoutParams.WRAP_CONTENT))
            // 클릭 가능한 항목(예: 이메일)은 accent 색으로 표시.
            val v = Kit.text(this@InfoActivity, value, 14f, if (onClick != null) Ui.accentDark else Ui.ink, false, true).apply {
                if (onClick != null) setOnClickListener { onClick() }
            }
            // 클릭 가능한 항목은 탭 전용, 나머지는 길게 눌러 복사할 수 있게 선택 가능.
            v.setTextIsSelectable(onClick == null)
            addView(v, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        })
    }

    // ─── 개인정보 처리방침 ───────────────────────────────────────────────────

    private fun buildPrivacy(col: LinearLayout) {
        // The intro box gets its text from the privacy_intro resource with BIZ_NAME passed in, on
        // a soft gradient background with inner padding.
        col.addView(Kit.text(this,
            Kit.named(this,R.string.privacy_intro, BIZ_NAME), 14f, Ui.ink2).apply {
            background = Ui.gradient(this@InfoActivity, Ui.gradSoft, 18f)
            setPadding(dp(16), dp(14), dp(16), dp(14)); setLineSpacing(dp(4).toFloat(), 1f)
        }, Kit.lp(this, 8))
        // Sections 1 to 12 are fixed text added in order. Only section 10 is built from the
        // BIZ_CEO and BIZ_MAIL constants.
        section(col, "1. 처리하는 정보와 목적",
            "· 기기 구분 번호: 앱을 처음 열 때 폰에서 만드는 무작위 번호(32자리)예요. 기기별 하루 무료 사용량을 세는 데만 써요. 폰 고유 번호나 광고 ID가 아니에요.\n" +
                "· 하루 사용량 숫자: 번역한 글자 수와 받아쓴 소리 길이(초).\n" +
                "· 번역할 글·소리: 화면의 외국어 문장과 영상 소리 조각을 번역하려고 서버로 보내요. 처리하는 즉시 버리고 저장하지 않아요.\n" +
                "· 접속 정보: 서버에 접속할 때 IP 주소 등이 통신 과정에서 자동으로 오갈 수 있으나 따로 기록하지 않아요.")
        section(col, "2. 처리 근거",
            "서비스를 제공하는 계약을 이행하는 데 꼭 필요한 정보만 처리해요(개인정보 보호법 제15조 제1항 제4호).")
        section(col, "3. 보유 기간과 파기",
            "· 번역할 글·소리: 저장하지 않음(처리 즉시 메모리에서 사라짐).\n" +
                "· 하루 사용량 숫자와 기기 구분 번호: 8일 보관 뒤 매일 자동으로 지워요.\n" +
                "· 폰에 남는 것: 앱 설정(내 언어, 읽기 속도 등)과 기기 구분 번호만 폰 안 앱 저장소에 있어요. 앱을 지우면 함께 사라져요.")
        section(col, "4. 처리 위탁과 국외 이전",
            "번역·받아쓰기를 위해 아래 업체에 처리를 맡기며, 그 과정에서 정보가 국외로 옮겨져요. 서비스를 쓰는 순간 인터넷으로 전송되고, 처리 뒤 바로 버려요.\n\n" +
                "· Cloudflare, Inc. (미국) — 서버 운영, 사용량 숫자 보관, AI 받아쓰기·번역(Workers AI). 옮기는 정보: 기기 구분 번호, 번역할 글·소리 조각, 사용량 숫자. 연락처: privacyquestions@cloudflare.com\n" +
                "· Anthropic, PBC (미국) — AI 번역. 옮기는 정보: 번역할 글. 연락처: privacy@anthropic.com\n\n" +
                "국외 이전을 원하지 않으면 앱 사용을 멈추면 돼요. 이 경우 번역 기능을 쓸 수 없어요.")
        section(col, "5. 제3자 제공",
            "이용자의 정보를 다른 회사에 팔거나 제공하지 않아요. 법령에 따른 요청이 있을 때만 예외로 해요.")
        section(col, "6. 접근성 기능",
            "화면 글을 읽는 접근성 기능은 번역 창을 띄우고 외국어 문장을 번역하는 데만 써요. 비밀번호·입력 칸·키보드·알림 표시줄은 읽지 않고, 읽은 글은 저장하지 않아요.")
        section(col, "7. 이용자의 권리",
            "기기 구분 번호에 연결된 사용량 숫자를 보거나 지워 달라고 요청할 수 있어요. 아래 이메일로 알려 주시면 바로 처리해요. 앱을 지우면 폰 안의 정보는 모두 사라져요.")
        section(col, "8. 안전 조치",
            "모든 통신은 암호화(HTTPS)해요. 서버에는 글·소리를 남기지 않고, 관리 화면 접근은 회사 담당자로 제한해요.")
        section(col, "9. 자동 수집 장치",
            "쿠키나 광고 추적 도구를 쓰지 않아요. 폰 안 앱 저장소에 설정값과 기기 구분 번호만 둬요.")
        // This section follows any change to the business constants, unlike the literal text in
        // the other sections.
        section(col, "10. 개인정보 보호책임자",
            "$BIZ_CEO (대표) · $BIZ_MAIL")
        section(col, "11. 피해 구제",
            "개인정보침해신고센터 (국번 없이) 118 · privacy.kisa.or.kr\n" +
                "개인정보분쟁조정위원회 1833-6972 · www.kopico.go.kr\n" +
                "대검찰청 1301 · 경찰청 사이버수사국 182")
        section(col, "12. 시행일",
            "2026년 12월 7일부터 적용해요. 내용이 바뀌면 앱 안에서 미리 알려 드려요.")
    }
}
