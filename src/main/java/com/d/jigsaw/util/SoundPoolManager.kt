/*
 * Plays short sound effects through a SoundPool that is built and loaded on construction, released
 * on pause and rebuilt on resume. Each Sounds value carries its pool id and a loaded flag: loading
 * clears the flag and the load callback sets it again. The top-level helpers play through the
 * app-wide instance.
 */
package com.d.jigsaw.util

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Y_BUTTON_KEY
import com.d.jigsaw.app.Y_EVENT_NAME
import com.yandex.metrica.YandexMetrica

class SoundPoolManager(private val context: Context) : SoundPool.OnLoadCompleteListener {
    private lateinit var soundPool: SoundPool

    init {
        createSoundPool()
    }

    private fun createSoundPool() {
        val attributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setAudioAttributes(attributes)
            .setMaxStreams(MAX_NUM_STREAMS)
            .build()
            .apply { setOnLoadCompleteListener(this@SoundPoolManager) }

        loadSounds()
    }

    private fun loadSounds() {
        Sounds.values().forEach {
            it.isLoaded = false
            // The returned id is stored so onLoadComplete can match it against the sampleId it
            // later receives.
            it.id = soundPool.load(context, it.rawId, SOUND_PRIORITY)
        }
    }

    /**
     * Builds a fresh pool and reloads every sound, so each loaded flag is false again until its
     * callback arrives.
     */
    fun onResume() = createSoundPool()

    fun onPause() = soundPool.release()

    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        // Looks up the sound whose stored id equals sampleId; an id that matches none is ignored.
        Sounds.values().firstOrNull { it.id == sampleId }?.apply { isLoaded = true }
    }

    fun playSound(sound: Sounds) {
        if (!JigsawApp.prefs.areSoundsOn) return
        // A sound that is switched off or not yet loaded is dropped, not queued.
        if (sound.isLoaded) playSound(sound.id)
    }

    private fun playSound(soundId: Int) {
        soundPool.play(soundId, DEFAULT_VOLUME, DEFAULT_VOLUME, STREAM_PRIORITY, LOOP_MODE, PLAYBACK_RATE)
    }

    companion object {
        /**
         * At most two sounds play at the same time.
         */
        private const val MAX_NUM_STREAMS = 2
        private const val SOUND_PRIORITY = 1
        private const val LOAD_STATUS_SUCCESS = 0
        private const val STREAM_PRIORITY = 0
        private const val LOOP_MODE = 0
        private const val PLAYBACK_RATE = 1f
        const val DEFAULT_VOLUME = 1f
    }
}

fun clickSound(buttonName: String) {
    // The event is reported even when sounds are switched off, since only playSound checks the
    // setting.
    YandexMetrica.reportEvent(Y_EVENT_NAME, mapOf(Y_BUTTON_KEY to buttonName))
    clickSound()
}

fun clickSound() {
    JigsawApp.app.sounds.playSound(Sounds.Click)
}

fun correctSound() {
    JigsawApp.app.sounds.playSound(Sounds.Correct)
}

fun winSound() {
    JigsawApp.app.sounds.playSound(Sounds.Win)
}
