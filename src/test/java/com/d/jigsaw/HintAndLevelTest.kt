/*
 * Covers the puzzle toolbar's hint button, the level chooser, and how the automatic level grows
 * with solved puzzles. Each test opens picture 0 through openPuzzle, which waits for its pieces.
 * It then acts through toolbar clicks and the dialogs they open, found by fragment tag.
 */
package com.d.jigsaw

import android.view.View
import android.widget.ListView
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.dialogs.DifficultyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HintAndLevelTest {

    @Test
    fun theHintCostsTenCoinsOnceAnImageAndThenToggles() {
        val main = launchMain()
        val puzzle = main.openPuzzle(0)

        // The first help click on a picture asks through ShowHintDialog; confirming spends 10 of
        // the 20 starting coins and shows the full picture in ivPuzzle.
        main.click(R.id.ibHelp)
        main.dialog("ShowHintDialog")!!.requireView().findViewById<View>(R.id.bShowHint).performClick()
        idle()
        assertEquals("10", main.text(R.id.tvCoins))
        assertEquals(View.VISIBLE, puzzle.ivPuzzle.visibility)

        // Once paid for, help toggles the picture off with no dialog and no charge.
        main.click(R.id.ibHelp)
        assertEquals(View.INVISIBLE, puzzle.ivPuzzle.visibility)
        assertEquals("10", main.text(R.id.tvCoins))

        // After the picture is opened again, help asks through ShowHintDialog once more.
        main.openPuzzle(0)
        main.click(R.id.ibHelp)
        assertNotNull(main.dialog("ShowHintDialog"))
    }

    @Test
    fun withoutTenCoinsTheHintOpensTheNotEnoughCoinsDialog() {
        val main = launchMain()
        // 9 coins is one short of the hint's 10, so confirming opens NotEnoughCoinsDialog, the
        // picture stays hidden and no coins are taken.
        JigsawApp.prefs.coins = 9
        val puzzle = main.openPuzzle(0)

        main.click(R.id.ibHelp)
        main.dialog("ShowHintDialog")!!.requireView().findViewById<View>(R.id.bShowHint).performClick()
        idle()
        assertNotNull(main.dialog("NotEnoughCoinsDialog"))
        assertEquals(View.INVISIBLE, puzzle.ivPuzzle.visibility)
        assertEquals(9, JigsawApp.prefs.coins)
    }

    @Test
    fun choosingLevel3RecutsTheOpenPuzzleInto25Pieces() {
        val main = launchMain()
        val puzzle = main.openPuzzle(0)

        main.click(R.id.tvDifficulty)
        val dialog = main.dialog("DifficultyDialog") as DifficultyDialog
        val levels = dialog.requireView().findViewById<ListView>(R.id.lvDifficulty)
        // The chooser lists one row per Difficulty value.
        assertEquals(Difficulty.values().size, levels.adapter.count)
        // The row is picked by the enum's ordinal. Choosing it stores Level3 and cuts the open
        // puzzle again, and 1000 ms lets the new cut land: 5 rows, 25 tray pieces.
        levels.tapItem(Difficulty.Level3.ordinal)
        idle(1000)

        assertEquals(Difficulty.Level3, JigsawApp.prefs.difficulty)
        assertEquals("Level 3", main.text(R.id.tvDifficulty))
        assertEquals(25, puzzle.trayPieces().size)
        assertEquals(5, puzzle.rows)
    }

    @Test
    fun autoGrowsOneLevelEveryTwoSolvedPuzzles() {
        launchMain()
        val prefs = JigsawApp.prefs
        // Sets solvedCount, then reads the auto level for each count. One level is added per two
        // solved puzzles from Level1: 5 solved gives 5/2 = 2 steps, so Level3, and 11 gives
        // Level6. From 12 on it stays at Level7, as 40 shows.
        val levels = listOf(0, 1, 2, 5, 11, 12, 40).map { prefs.solvedCount = it; prefs.getAutoDifficulty() }
        assertEquals(listOf(Difficulty.Level1, Difficulty.Level1, Difficulty.Level2, Difficulty.Level3,
            Difficulty.Level6, Difficulty.Level7, Difficulty.Level7), levels)
    }
}
