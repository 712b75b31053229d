package kr.ixlaren.gwiro

import android.app.Application

/**
 * Application — 전역 인스턴스 모음.
 */
class GwiroApp : Application() {

    lateinit var prefs: Prefs
        private set
    lateinit var api: ApiClient
        private set
    val speaker by lazy { Speaker(this) }  // 첫 사용 시 초기화

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Must precede api, which takes prefs.deviceId.
        prefs = Prefs(this)
        // 서버 주소 — 시스템 속성 gwiro.api가 있으면 그것(이 기기의 대역 서버 등), 없으면 빌드가 준 주소
        api = ApiClient(System.getProperty("gwiro.api") ?: BuildConfig.API_BASE, prefs.deviceId)
    }

    companion object {
        /**
         * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: GwiroApp
            private set
    }
}
