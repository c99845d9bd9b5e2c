package com.d.jigsaw.puzzles

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * The view of one piece; it stays movable until it snaps into its cell.
 */
@SuppressLint("ViewConstructor")
class PuzzleImageView(context: Context, val puzzlePiece: PuzzlePiece) : AppCompatImageView(context) {

    var isMovable = true
}
