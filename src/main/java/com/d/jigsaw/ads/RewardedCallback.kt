/*
 * Listener for a rewarded ad being ready, failing to load, or paying out.
 */
package com.d.jigsaw.ads

interface RewardedCallback {
    fun onRewardedReadyToShow()
    fun onRewardedFailedToLoad()
    fun onRewarded()
}
