/*
 * Tests the puzzle board. Tray pieces are dragged onto their cells by touch events, correct drops
 * lock in place, solving pays rewards, and PuzzleCutter shapes the edges. Drags go through the
 * drag helper, which sends down, move and up events to the container as a finger would. Positions
 * are compared by piece centre against cellCentre.
 */
package com.d.jigsaw

import android.graphics.Bitmap
import android.view.View
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.puzzles.Edge
import com.d.jigsaw.puzzles.PuzzleCutter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PuzzleTest {

    @Test
    fun draggingEveryPieceOntoItsCellSolvesThePuzzle() {
        val main = launchMain()
        val puzzle = main.openPuzzle(0)
        // At the starting level picture 0 is cut into a 3×3 grid: 9 tray pieces, with the
        // reference picture hidden.
        assertEquals(9, puzzle.trayPieces().size)
        assertEquals(View.INVISIBLE, puzzle.ivPuzzle.visibility)

        // Each call takes whatever piece is first in the tray, so nine calls place every piece
        // once.
        repeat(9) { puzzle.placeFirstTrayPiece() }

        assertEquals(9, puzzle.boardPieces().size)
        puzzle.boardPieces().forEach { piece ->
            assertFalse(piece.isMovable)
            val (x, y) = puzzle.cellCentre(piece.puzzlePiece.row, piece.puzzlePiece.column)
            assertEquals(x, piece.x + piece.width / 2f, piece.width * .11f)
            assertEquals(y, piece.y + piece.height / 2f, piece.height * .11f)
        }
        assertTrue(JigsawApp.prefs.isImageSolved(0))
        // Solving from 20 coins gives 40, so a solve pays 20. Tripling it through bX3Coins makes
        // 60, adding another 40 for 80.
        assertEquals("40", main.text(R.id.tvCoins))
        assertEquals(1, JigsawApp.prefs.solvedCount)
        assertEquals(View.VISIBLE, main.view(R.id.finishToolbar).visibility)
        main.dialog("winDialog")!!.requireView().findViewById<View>(R.id.bX3Coins).performClick()
        idle()
        assertEquals("80", main.text(R.id.tvCoins))
    }

    @Test
    fun aPieceDroppedOnAnotherCellStaysThereAndCanBeDraggedAgain() {
        val puzzle = launchMain().openPuzzle(0)
        val piece = puzzle.trayPieces().first()
        val (row, column) = piece.puzzlePiece.run { row to column }
        // (row + 1) % 3 is another row in the same column, with row 2 wrapping to 0, so the drop
        // always lands on a wrong cell.
        val (x, y) = puzzle.cellCentre((row + 1) % 3, column)

        // A wrong drop leaves the piece movable and on the board, centred within 1 px of where it
        // was released.
        puzzle.drag(piece, x, y)
        assertTrue(piece.isMovable)
        assertEquals(puzzle, piece.parent)
        assertEquals(x, piece.x + piece.width / 2f, 1f)
        assertEquals(y, piece.y + piece.height / 2f, 1f)

        val (rightX, rightY) = puzzle.cellCentre(row, column)
        // Dragging it from the board onto its own cell then locks it.
        puzzle.drag(piece, rightX, rightY)
        assertFalse(piece.isMovable)
    }

    @Test
    fun bordersAreFlatAndNeighboursFitTogether() {
        val puzzle = launchMain().openPuzzle(0)
        // Cuts a 400×300 bitmap into 3 rows and 4 columns, keyed by (row, column). Piece widths
        // are measured against the displayed picture's cell width, not the bitmap's 100 px.
        val pieces = PuzzleCutter().cut(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 3, 4, puzzle)
            .associateBy { it.puzzlePiece.row to it.puzzlePiece.column }
        val cell = puzzle.ivPuzzle.width / 4f
        assertEquals(12, pieces.size)
        // Two edges fit only when one is a bump and the other a hole.
        val fits = { a: Edge, b: Edge -> setOf(a, b) == setOf(Edge.Bump, Edge.Hole) }
        for ((at, view) in pieces) {
            val (r, c) = at
            val edges = view.puzzlePiece.edges
            // Exactly the outer edges are flat.
            assertEquals(r == 0, edges.top == Edge.Flat)
            assertEquals(r == 2, edges.bottom == Edge.Flat)
            assertEquals(c == 0, edges.left == Edge.Flat)
            assertEquals(c == 3, edges.right == Edge.Flat)
            if (c < 3) assertTrue(fits(edges.right, pieces.getValue(r to c + 1).puzzlePiece.edges.left))
            if (r < 2) assertTrue(fits(edges.bottom, pieces.getValue(r + 1 to c).puzzlePiece.edges.top))
            val bumps = listOf(edges.left, edges.right).count { it == Edge.Bump }
            // Each horizontal bump adds 0.2 of a cell and holes add nothing. With a 100 px cell,
            // bumps on both sides give 140 px.
            assertEquals(cell * (1 + .2f * bumps), view.layoutParams.width.toFloat(), 1f)
        }
    }
}
