@file:JvmName("SoundPoolManagerKt")

package com.d.jigsaw.util

import com.d.jigsaw.app.JigsawApp
import com.yandex.metrica.YandexMetrica

fun clickSound(buttonName: String) {
    // Records the press in analytics before playing, even when sounds are turned off.
    YandexMetrica.reportEvent("buttonPress", mapOf("button" to buttonName))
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
