/*
 * Covers earning coins with rewarded videos, from the shop screen and from the not-enough-coins
 * dialog. It also covers clicks with no ad ready and an ad closed before its reward. The last test
 * drives RewardedAdManager directly with a hand-made RewardedAd and records its callbacks.
 */
package com.d.jigsaw

import android.app.Activity
import android.view.View
import com.d.jigsaw.ads.RewardedAdManager
import com.d.jigsaw.ads.RewardedCallback
import com.d.jigsaw.app.JigsawApp
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @Test
    fun watchingARewardedAdEarnsTwentyCoins() {
        val main = launchMain()
        main.click(R.id.ibShop)
        assertEquals(View.VISIBLE, main.view(R.id.shopScreen).visibility)
        // The shop shows the same 20-coin starting balance as the toolbar.
        assertEquals("20", main.text(R.id.tvCoinsShop))

        // A watched ad adds 20, from 20 to 40, and the shop's counter follows the toolbar's.
        main.click(R.id.bShopEarnCoins)
        assertEquals("40", main.text(R.id.tvCoins))
        assertEquals("40", main.text(R.id.tvCoinsShop))

        // Back closes the shop and returns to the start screen.
        main.onBackPressed()
        assertEquals(View.GONE, main.view(R.id.shopScreen).visibility)
        assertEquals(View.VISIBLE, main.view(R.id.startScreen).visibility)

        // Tapping the coin counter opens NotEnoughCoinsDialog; its earn button plays another ad,
        // from 40 to 60.
        main.click(R.id.tvCoins)
        main.dialog("NotEnoughCoinsDialog")!!.requireView().findViewById<View>(R.id.bEarnCoins).performClick()
        idle()
        assertEquals("60", main.text(R.id.tvCoins))
    }

    @Test
    fun withNoRewardedAdLoadedYetNothingIsEarned() {
        val main = launchMain()
        // The first click uses the one loaded ad and earns 20, making 40.
        main.view(R.id.bShopEarnCoins).performClick()
        // The next ad loads on the main looper, which has not run yet.
        main.view(R.id.bShopEarnCoins).performClick()
        // The second click only gets the not-ready toast, so the balance stays at 40 in both
        // places.
        assertEquals("The video is not ready yet. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals(40, JigsawApp.prefs.coins)
        assertEquals("40", main.text(R.id.tvCoinsShop))
    }

    @Test
    fun closingARewardedAdBeforeTheRewardEarnsNothing() {
        val main = launchMain()
        val calls = mutableListOf<String>()
        val ads = RewardedAdManager(main, object : RewardedCallback {
            override fun onRewardedReadyToShow() { calls += "shown" }
            override fun onRewardedFailedToLoad() { calls += "failed" }
            override fun onRewarded() { calls += "rewarded" }
        })
        // This ad shows and is dismissed without ever calling the reward listener.
        ads.rewardedAd = object : RewardedAd() {
            private var callback: FullScreenContentCallback? = null
            override fun getFullScreenContentCallback() = callback
            override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
            override fun show(activity: Activity, listener: OnUserEarnedRewardListener?) {
                callback?.onAdShowedFullScreenContent()
                callback?.onAdDismissedFullScreenContent()
            }
        }
        ads.showRewarded()
        // Only "shown" is recorded: onRewarded must not fire when the reward was never earned.
        assertEquals(listOf("shown"), calls)
    }
}
