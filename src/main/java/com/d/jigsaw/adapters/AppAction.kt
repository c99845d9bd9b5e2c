/*
 * The actions a row of the start screen's grid can carry.
 */
package com.d.jigsaw.adapters

enum class AppAction {
    Puzzles,
    OpenAppInGp,
    Rate,
    MoreApps
}
