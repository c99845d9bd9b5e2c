/*
 * Puzzle difficulty levels, each carrying grid rows, columns and a menu label resource;
 * Prefs.getAutoDifficulty returns a concrete level, never Auto.
 */
package com.d.jigsaw.app

import com.d.jigsaw.R

enum class Difficulty(val rows: Int, val columns: Int, val nameResId: Int) {
    Auto(1, 1, R.string.menu_level_auto),
    Level1(3, 3, R.string.menu_level_1),
    Level2(4, 4, R.string.menu_level_2),
    Level3(5, 5, R.string.menu_level_3),
    Level4(6, 6, R.string.menu_level_4),
    Level5(7, 7, R.string.menu_level_5),
    Level6(8, 8, R.string.menu_level_6),
    /**
     * Level7 is 8 rows by 9 columns, the only grid that is not square.
     */
    Level7(8, 9, R.string.menu_level_7);

}
