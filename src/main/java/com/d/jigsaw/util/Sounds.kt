package com.d.jigsaw.util

import com.d.jigsaw.R

/**
 * id is the SoundPool sample id of the last load; isLoaded turns true when that load completes.
 */
enum class Sounds(val rawId: Int) {
    Click(R.raw.click),
    Correct(R.raw.correct),
    Win(R.raw.win);

    /**
     * Process-wide state shared by every player of this sound.
     */
    var id = 0
    var isLoaded = false
}
