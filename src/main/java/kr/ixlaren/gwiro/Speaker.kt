package kr.ixlaren.gwiro

import android.content.Context
import android.speech.tts.TextToSpeech

/** 번역문을 읽어 주는 폰의 음성 합성(TextToSpeech). */
class Speaker(ctx: Context) {
    private val tts = TextToSpeech(ctx) {}
}
