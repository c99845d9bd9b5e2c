package com.d.jigsaw.puzzles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.hypot
import kotlin.random.Random

/**
 * Cuts an image into rows x columns jigsaw pieces, sized to the cells of the container's ivPuzzle.
 */
class PuzzleCutter {

    companion object {
        /** How far a Bump reaches beyond its side, as a part of the cell. */
        const val BUMP = .2f
    }

    /**
     * Needs positive rows and columns and a laid-out ivPuzzle; a zero-sized ivPuzzle gives
     * zero-sized views. A 1000x800 bitmap cut 4x5 gives 200x200 cells, and a piece bumping left
     * and right is 40+200+40 = 280 wide.
     */
    fun cut(bitmap: Bitmap, rows: Int, columns: Int, puzzleContainer: PuzzleContainer): List<PuzzleImageView> {
        val edges = cutEdges(rows, columns)
        val cellWidth = bitmap.width / columns.toFloat()
        val cellHeight = bitmap.height / rows.toFloat()
        // Bitmap pixels to view pixels; the bitmap is normally drawn ivPuzzle.width wide already.
        val scaleX = puzzleContainer.ivPuzzle.width / bitmap.width.toFloat()
        val scaleY = puzzleContainer.ivPuzzle.height / bitmap.height.toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        return edges.map { piece ->
            val e = piece.edges
            // Bumps widen the piece bitmap; left and top are where the cell starts inside it.
            val left = if (e.left == Edge.Bump) BUMP * cellWidth else 0f
            val top = if (e.top == Edge.Bump) BUMP * cellHeight else 0f
            val width = left + cellWidth + if (e.right == Edge.Bump) BUMP * cellWidth else 0f
            val height = top + cellHeight + if (e.bottom == Edge.Bump) BUMP * cellHeight else 0f

            val path = Path()
            val right = left + cellWidth
            val bottom = top + cellHeight
            // The outline runs clockwise round the cell, which side() relies on to find the
            // outward direction.
            path.moveTo(left, top)
            path.side(left, top, right, top, e.top, BUMP * cellHeight)
            path.side(right, top, right, bottom, e.right, BUMP * cellWidth)
            path.side(right, bottom, left, bottom, e.bottom, BUMP * cellHeight)
            path.side(left, bottom, left, top, e.left, BUMP * cellWidth)
            path.close()

            // createBitmap rejects a zero size, which a tiny bitmap cut into many cells could
            // give.
            val pieceBitmap = Bitmap.createBitmap(width.toInt().coerceAtLeast(1), height.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(pieceBitmap)
            // Clipping first keeps only the piece's shape; the rest of the bitmap stays
            // transparent.
            canvas.clipPath(path)
            // Shifts the image so the cell's corner lands at (left, top) and the bumps take pixels
            // of the neighbouring cells: row 1, column 2 with a left bump of 40 draws at x = 40 -
            // 400 = -360.
            canvas.drawBitmap(bitmap, left - piece.column * cellWidth, top - piece.row * cellHeight, paint)

            PuzzleImageView(puzzleContainer.context, piece).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                setImageBitmap(pieceBitmap)
                // The view is the bitmap's size in view pixels, so FIT_XY scales it by exactly
                // scaleX and scaleY.
                layoutParams = ViewGroup.LayoutParams((width * scaleX).toInt(), (height * scaleY).toInt())
            }
        }
    }

    /**
     * Border sides are Flat; each inner side is a Bump on one piece and a Hole on its neighbour,
     * chosen at random.
     */
    private fun cutEdges(rows: Int, columns: Int): List<PuzzlePiece> {
        // rightBumps[r][c]: the side between (r, c) and (r, c + 1) bumps out of (r, c).
        val rightBumps = Array(rows) { BooleanArray(columns) { Random.nextBoolean() } }
        // Flags of the last column (rightBumps) and last row (bottomBumps) are drawn but unused;
        // those sides are Flat.
        val bottomBumps = Array(rows) { BooleanArray(columns) { Random.nextBoolean() } }
        // Flat on the border, else Bump or Hole by the flag.
        fun side(inner: Boolean, bump: Boolean) = if (!inner) Edge.Flat else if (bump) Edge.Bump else Edge.Hole

        // left and top read the neighbour's flag inverted, so a neighbour's Bump is always this
        // piece's Hole. Pieces come out row by row.
        return (0 until rows).flatMap { r ->
            (0 until columns).map { c ->
                PuzzlePiece(r, c, PuzzlePiece.Edges(
                    left = side(c > 0, c > 0 && !rightBumps[r][c - 1]),
                    top = side(r > 0, r > 0 && !bottomBumps[r - 1][c]),
                    right = side(c < columns - 1, rightBumps[r][c]),
                    bottom = side(r < rows - 1, bottomBumps[r][c])
                ))
            }
        }
    }

    /**
     * Draws one side of a piece clockwise from (ax, ay) to (bx, by): straight when Flat, else with a
     * knob reaching depth out of the piece (Bump) or into it (Hole).
     */
    private fun Path.side(ax: Float, ay: Float, bx: Float, by: Float, edge: Edge, depth: Float) {
        // A Flat side is a straight line to the next corner.
        if (edge == Edge.Flat) {
            lineTo(bx, by)
            return
        }
        // The control points go depth / .75 out, so the knob peaks depth beyond the side: a side
        // of 200 with depth 40 gives k = 40 / .75 / 200 ≈ 0.267, an offset of 53.3 and a peak at
        // 40.
        val dx = bx - ax
        val dy = by - ay
        // A cubic curve reaches 3/4 of its control points' offset.
        val k = (if (edge == Edge.Bump) depth else -depth) / .75f / hypot(dx, dy)
        // Clockwise in view coordinates, (dy, -dx) points out of the piece.
        val nx = dy * k
        val ny = -dx * k
        // The knob's base spans 35% to 65% of the side; control points at 20% and 80% make it
        // wider than its base.
        lineTo(ax + dx * .35f, ay + dy * .35f)
        cubicTo(ax + dx * .2f + nx, ay + dy * .2f + ny, ax + dx * .8f + nx, ay + dy * .8f + ny, ax + dx * .65f, ay + dy * .65f)
        lineTo(bx, by)
    }
}
