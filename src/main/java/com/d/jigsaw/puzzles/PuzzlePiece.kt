package com.d.jigsaw.puzzles

/**
 * The cell a piece belongs in, and the shape of its four sides.
 */
class PuzzlePiece(val row: Int, val column: Int, val edges: Edges) {

    /**
     * Each side's shape as cutEdges chose it; Flat on the board's border.
     */
    class Edges(val left: Edge, val top: Edge, val right: Edge, val bottom: Edge)
}
