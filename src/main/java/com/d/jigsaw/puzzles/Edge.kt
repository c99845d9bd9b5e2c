package com.d.jigsaw.puzzles

/**
 * The shape of one side of a piece: a Bump reaches out into the neighbour's Hole; border sides are
 * Flat.
 */
enum class Edge {
    Flat,
    Bump,
    Hole
}
