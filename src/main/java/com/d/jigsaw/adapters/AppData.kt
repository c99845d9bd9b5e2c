package com.d.jigsaw.adapters

/**
 * One row of the start screen's grid. bundleId is a string resource id holding the package name
 * that OpenAppInGp opens.
 */
data class AppData(
    val iconResId: Int,
    val titleResId: Int,
    val subtitleResId: Int,
    val action: AppAction,
    val bundleId: Int = 0
)
