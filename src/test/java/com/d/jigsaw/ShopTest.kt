package com.d.jigsaw

import android.view.View
import com.d.jigsaw.app.JigsawApp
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
        assertEquals("20", main.text(R.id.tvCoinsShop))

        main.click(R.id.bShopEarnCoins)
        assertEquals("40", main.text(R.id.tvCoins))
        assertEquals("40", main.text(R.id.tvCoinsShop))

        main.onBackPressed()
        assertEquals(View.GONE, main.view(R.id.shopScreen).visibility)
        assertEquals(View.VISIBLE, main.view(R.id.startScreen).visibility)

        main.click(R.id.tvCoins)
        main.dialog("NotEnoughCoinsDialog")!!.requireView().findViewById<View>(R.id.bEarnCoins).performClick()
        idle()
        assertEquals("60", main.text(R.id.tvCoins))
    }

    @Test
    fun withNoRewardedAdLoadedYetNothingIsEarned() {
        val main = launchMain()
        main.view(R.id.bShopEarnCoins).performClick()
        // The next ad loads on the main looper, which has not run yet.
        main.view(R.id.bShopEarnCoins).performClick()
        assertEquals("The video is not ready yet. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals(40, JigsawApp.prefs.coins)
        assertEquals("40", main.text(R.id.tvCoinsShop))
    }
}
