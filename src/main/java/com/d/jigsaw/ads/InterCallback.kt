/*
 * Listener for three ad events: ready to show, failed to load, closed.
 */
package com.d.jigsaw.ads

interface InterCallback {
    fun onInterReadyToShow()
    fun onInterFailedToLoad()
    fun onInterClosed()
}
