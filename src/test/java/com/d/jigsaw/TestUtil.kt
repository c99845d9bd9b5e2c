package com.d.jigsaw

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.Screen
import com.d.jigsaw.puzzles.PuzzleContainer
import com.d.jigsaw.puzzles.PuzzleImageView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper for ms of clock time: posted work, ad callbacks, layout. */
fun idle(ms: Long = 100) {
    // idleFor advances the paused looper's clock, so posts delayed by up to ms also run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/**
 * setup() creates, starts, resumes and shows the activity; the idle then runs work posted during
 * startup.
 */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun MainActivity.view(id: Int): View = findViewById(id)

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun MainActivity.click(id: Int) {
    view(id).performClick()
    idle()
}

/** The dialog shown with this tag, if it is showing. */
fun MainActivity.dialog(tag: String): DialogFragment? =
    (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.dialog?.isShowing == true }

fun AdapterView<*>.tapItem(position: Int) {
    // getChildAt takes an on-screen index, so the first visible position is subtracted; a row
    // scrolled out of view gives null.
    performItemClick(getChildAt(position - firstVisiblePosition), position, adapter.getItemId(position))
    idle()
}

/** Opens gallery image index (no ads are mixed in before it) and waits for its pieces. */
fun MainActivity.openPuzzle(index: Int = 0): PuzzleContainer {
    show(Screen.Gallery, false)
    idle()
    findViewById<AdapterView<*>>(R.id.galleryScreen).tapItem(index)
    idle(2000)
    return findViewById(R.id.puzzleScreen)
}

fun PuzzleContainer.trayPieces(): List<PuzzleImageView> =
    (0 until llPieces.childCount).map { llPieces.getChildAt(it) as PuzzleImageView }

fun PuzzleContainer.boardPieces(): List<PuzzleImageView> =
    (0 until childCount).map { getChildAt(it) }.filterIsInstance<PuzzleImageView>()

/** The centre of the cell (row, column) in the container's coordinates. */
fun PuzzleContainer.cellCentre(row: Int, column: Int): Pair<Float, Float> {
    val cellWidth = ivPuzzle.width / columns.toFloat()
    val cellHeight = ivPuzzle.height / rows.toFloat()
    return Pair(puzzleFrame.x + ivPuzzle.x + (column + .5f) * cellWidth, puzzleFrame.y + ivPuzzle.y + (row + .5f) * cellHeight)
}

/**
 * Drags a piece by its centre with touch events: up out of the tray when it is in it, then to
 * (toX, toY), where it is released.
 */
fun PuzzleContainer.drag(piece: PuzzleImageView, toX: Float, toY: Float) {
    val inTray = piece.parent == llPieces
    // Tray coordinates are turned into the container's: add the tray's offset and subtract its
    // horizontal scroll.
    val x = piece.x + piece.width / 2f + if (inTray) llPieces.x - llPieces.scrollX else 0f
    val y = piece.y + piece.height / 2f + if (inTray) llPieces.y else 0f
    // Press, move up out of the tray (10 px above it) or 30 px up on the board, move to the
    // target, then release there.
    val path = listOf(x to y, x to (if (inTray) llPieces.y - 10f else y - 30f), toX to toY, toX to toY)
    val start = SystemClock.uptimeMillis()
    path.forEachIndexed { i, (px, py) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            path.size - 1 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        // Events are 100 ms apart and share the down time start.
        val event = MotionEvent.obtain(start, start + i * 100L, action, px, py, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }
    // Gives posted drop handling time to finish.
    idle(500)
}

/** Drags the tray's first piece onto its own cell, as a player does. */
fun PuzzleContainer.placeFirstTrayPiece() {
    val piece = trayPieces().first()
    val (x, y) = cellCentre(piece.puzzlePiece.row, piece.puzzlePiece.column)
    drag(piece, x, y)
}

/** The latest toast's text, waiting for work that posts it from a background thread. */
fun awaitToast(): String? {
    // Up to 200 rounds: idle so toasts posted to the looper appear, then sleep so the background
    // thread can run, about 2 s of real sleep in all.
    repeat(200) {
        idle(10)
        ShadowToast.getTextOfLatestToast()?.let { return it }
        Thread.sleep(10)
    }
    // No toast appeared.
    return null
}
