/*
 * Runs the jigsaw screen: it cuts the current image into pieces, watches them snap into place, and
 * rewards the player when the puzzle is done. setup must run first, because it fills the lateinit
 * puzzleContainer and registers this class as its callback. Each show or level change goes through
 * setLevel, which clears the old pieces and then schedules cutToPieces after layout; the cutCount
 * token drops cuts that are no longer current. puzzleImageViews holds the pieces and is read by
 * isPuzzleFinished. The hint is paid for at most once per show, and after that the button only
 * toggles the full image.
 */
package com.d.jigsaw.controllers

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.COINS_PRICE_FOR_HINT
import com.d.jigsaw.app.COINS_REWARD_FOR_SOLVING_PUZZLE
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.dialogs.CongratsDialog
import com.d.jigsaw.dialogs.ShowHintDialog
import com.d.jigsaw.dialogs.WinDialog
import com.d.jigsaw.puzzles.PuzzleContainer
import com.d.jigsaw.puzzles.PuzzleCutter
import com.d.jigsaw.puzzles.PuzzleImageView
import com.d.jigsaw.util.AssetPreview
import com.d.jigsaw.util.clickSound
import com.d.jigsaw.util.correctSound
import com.d.jigsaw.util.moreApps
import com.d.jigsaw.util.rate
import com.d.jigsaw.util.winSound
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PuzzleVc(private val mainActivity: MainActivity) : PuzzleContainer.Callback,
                                                              WinDialog.Callback,
                                                              ShowHintDialog.Callback,
                                                              CongratsDialog.Callback {

    private lateinit var puzzleContainer: PuzzleContainer
    lateinit var curAsset: AssetPreview
        private set
    private val cutter = PuzzleCutter()
    private val puzzleImageViews = mutableListOf<PuzzleImageView>()
    private var isHintUnlocked = false
    private var imageIndex = -1
    /** Counts setLevel calls, so a cut still pending from an earlier call adds no pieces. */
    private var cutCount = 0

    /**
     * Resolves the stored preference: Auto maps to prefs.getAutoDifficulty(), so callers always
     * get a concrete level with rows and columns.
     */
    private val difficulty: Difficulty
        get() {
            val d = JigsawApp.prefs.difficulty
            return if (d == Difficulty.Auto)
                JigsawApp.prefs.getAutoDifficulty()
            else
                d
        }

    fun setup() {
        puzzleContainer = mainActivity.findViewById(R.id.puzzleScreen)
        puzzleContainer.callback = this

        mainActivity.findViewById<View>(R.id.ibHelp).setOnClickListener {
            clickSound("toolbarHelp")
            // After a hint is bought, the button just toggles the image; before that, it offers
            // the paid hint dialog.
            if (isHintUnlocked)
                toggleHint()
            else
                ShowHintDialog.create(this).show(mainActivity.supportFragmentManager, "ShowHintDialog")
        }
        mainActivity.findViewById<View>(R.id.ibBack).setOnClickListener {
            clickSound("winToolbarBack")
            mainActivity.onBackPressed()
        }
        mainActivity.findViewById<View>(R.id.ibSaveToGallery).setOnClickListener {
            clickSound("winToolbarSaveToGallery")
            mainActivity.onMenuSaveToGallery()
        }
        mainActivity.findViewById<View>(R.id.ibSetAsWallpaper).setOnClickListener {
            clickSound("winToolbarSetAsWallpaper")
            mainActivity.onMenuSetAsWallpaper()
        }
    }

    fun show(index: Int, asset: AssetPreview) {
        curAsset = asset
        imageIndex = index
        // Each new image starts with the hint locked and the full picture hidden.
        isHintUnlocked = false
        puzzleContainer.ivPuzzle.visibility = View.INVISIBLE
        puzzleContainer.visibility = View.VISIBLE
        setLevel(difficulty)
    }

    fun hide() {
        puzzleContainer.visibility = View.GONE
    }

    /**
     * Solved once no piece is movable; note that none() returns true on an empty list.
     */
    private fun isPuzzleFinished() = puzzleImageViews.none { it.isMovable }

    override fun onPieceSnapped() {
        if (isPuzzleFinished()) {
            winSound()
            JigsawApp.prefs.setImageSolved(imageIndex, true)
            JigsawApp.prefs.coins += COINS_REWARD_FOR_SOLVING_PUZZLE
            mainActivity.updateCoinsText()
            mainActivity.onPuzzleSolved()
            showFinishToolbar()
            // solvedCount only grows while the stored preference is Auto, not an explicit level.
            if (JigsawApp.prefs.difficulty == Difficulty.Auto) {
                JigsawApp.prefs.solvedCount++
            }
            showWinDialog()
        } else
            correctSound()
    }

    private fun showFinishToolbar() {
        mainActivity.findViewById<View>(R.id.finishToolbar).visibility = View.VISIBLE
    }

    private fun hideFinishToolbar() {
        mainActivity.findViewById<View>(R.id.finishToolbar).visibility = View.GONE
    }

    private fun showWinDialog() {
        // A null image list counts as 0, so the WinDialog is shown instead of CongratsDialog.
        val imagesCount = mainActivity.model.images.value?.count() ?: 0
        if (imagesCount > 0 && JigsawApp.prefs.areAllImagesSolved(imagesCount))
            CongratsDialog.create(this).show(mainActivity.supportFragmentManager, "CongratsDialog")
        else
            WinDialog.create(this).show(mainActivity.supportFragmentManager, "winDialog")
    }

    fun changeLevel(level: Difficulty) {
        // The effective levels are compared, not the stored ones: if Auto resolves to the same
        // level the user now picks, the preference is saved but the board is not recut.
        val old = difficulty
        JigsawApp.prefs.difficulty = level
        val current = difficulty
        if (old != current)
            setLevel(current)
    }

    fun resetLevel() {
        setLevel(difficulty)
    }

    private fun setLevel(difficulty: Difficulty) {
        hideFinishToolbar()
        val rows = difficulty.rows
        val columns = difficulty.columns
        puzzleContainer.llPieces.removeAllViews()
        // The container must drop the old views before the list is cleared, or they would stay on
        // screen untracked.
        puzzleContainer.removePuzzlePieces(puzzleImageViews)
        puzzleImageViews.clear()
        puzzleContainer.rows = rows
        puzzleContainer.columns = columns
        val cut = ++cutCount
        // Posting defers the cut until ivPuzzle has been laid out, so its width is no longer 0.
        puzzleContainer.ivPuzzle.post { cutToPieces(rows, columns, cut) }
    }

    private fun cutToPieces(rows: Int, cols: Int, cut: Int) {
        mainActivity.lifecycleScope.launch(Dispatchers.Main) {
            val asset = curAsset
            // The bitmap is requested at the square view's current width.
            val size = puzzleContainer.ivPuzzle.width
            val bmp = asset.getImageBitmap(size)
            // If no bitmap loads, the board stays empty with no pieces.
            if (bmp == null)
                return@launch
            puzzleContainer.ivPuzzle.setImageBitmap(bmp)
            // wait until the hint image has been laid out with the new bitmap before cutting
            puzzleContainer.ivPuzzle.post {
                mainActivity.lifecycleScope.launch(Dispatchers.Main) {
                    // Example: two quick level changes give cut 1 and cut 2; when cut 1's
                    // continuation runs, cutCount is 2, so it returns without adding pieces.
                    if (cut != cutCount) return@launch
                    val pieces = cutter.cut(bmp, rows, cols, puzzleContainer)
                    puzzleImageViews.addAll(pieces)
                    puzzleContainer.addPuzzlePieces(pieces)
                }
            }
        }
    }

    override fun onGetX3Coins() {
        mainActivity.getX3CoinsForRewarded()
    }

    override fun onShowHint() {
        // Coins are only taken when the balance covers the price; the unlock then lasts until the
        // next show.
        if (JigsawApp.prefs.coins >= COINS_PRICE_FOR_HINT) {
            JigsawApp.prefs.coins -= COINS_PRICE_FOR_HINT
            mainActivity.updateCoinsText()
            isHintUnlocked = true
            puzzleContainer.ivPuzzle.visibility = View.VISIBLE
        } else
            mainActivity.showNotEnoughCoinsDialog()
    }

    private fun toggleHint() {
        // INVISIBLE keeps the image's layout space, so toggling it does not shift the pieces.
        if (puzzleContainer.ivPuzzle.visibility == View.VISIBLE)
            puzzleContainer.ivPuzzle.visibility = View.INVISIBLE
        else
            puzzleContainer.ivPuzzle.visibility = View.VISIBLE
    }

    override fun onRate() {
        rate(mainActivity)
    }

    override fun onMoreApps() {
        moreApps(mainActivity)
    }
}
