@file:JvmName("SoundPoolManagerKt")

package com.d.jigsaw.util

import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Y_BUTTON_KEY
import com.d.jigsaw.app.Y_EVENT_NAME
import com.yandex.metrica.YandexMetrica

fun clickSound(buttonName: String) {
    // Records the press in analytics before playing, even when sounds are turned off.
    YandexMetrica.reportEvent(Y_EVENT_NAME, mapOf(Y_BUTTON_KEY to buttonName))
    clickSound()
}

/**
 * Every helper routes through playSound, so the sound preference and load state apply.
 */
fun clickSound() {
    JigsawApp.app.sounds.playSound(Sounds.Click)
}

fun correctSound() {
    JigsawApp.app.sounds.playSound(Sounds.Correct)
}

fun winSound() {
    JigsawApp.app.sounds.playSound(Sounds.Win)
}
