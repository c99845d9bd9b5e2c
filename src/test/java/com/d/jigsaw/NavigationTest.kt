/*
 * Walks the start screen's navigation. The first list entry opens the gallery after an
 * interstitial, and the toolbar back button returns. The second entry and the rate button start
 * Play Store view intents, and back on the start screen finishes the activity. A second test
 * drives InterAdManager directly and records its callbacks in order: an interstitial is shown
 * once, and a failed show still reports back.
 */
package com.d.jigsaw

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.d.jigsaw.ads.InterAdManager
import com.d.jigsaw.ads.InterCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun puzzlesOpensTheGalleryAfterTheInterstitialAndBackReturns() {
        val main = launchMain()
        val apps = main.findViewById<AdapterView<*>>(R.id.lvApps)
        // The toolbar back button is hidden on the start screen.
        assertEquals(View.GONE, main.view(R.id.ibToolbarBack).visibility)

        apps.tapItem(0)
        // 1500 ms gives the interstitial time to run and close before the gallery is checked.
        idle(1500)
        assertEquals(View.VISIBLE, main.view(R.id.galleryScreen).visibility)
        assertEquals(View.GONE, main.view(R.id.startScreen).visibility)
        assertEquals(View.VISIBLE, main.view(R.id.ibToolbarBack).visibility)
        // Help belongs to the puzzle, so it stays hidden on the gallery.
        assertEquals(View.GONE, main.view(R.id.ibHelp).visibility)

        main.click(R.id.ibToolbarBack)
        assertEquals(View.VISIBLE, main.view(R.id.startScreen).visibility)
        assertEquals(View.GONE, main.view(R.id.galleryScreen).visibility)

        apps.tapItem(1)
        // nextStartedActivity takes the intent the click started off the queue, so each check
        // reads its own intent.
        val moreApps = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        // Only the search prefix is checked, not the publisher after it.
        assertTrue(moreApps.dataString!!.startsWith("https://play.google.com/store/search?q=pub:"))
        main.click(R.id.ibRate)
        assertEquals("https://play.google.com/store/apps/details?id=com.d.jigsaw", shadowOf(main).nextStartedActivity.dataString)

        // On the start screen there is nothing to go back to, so back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun anInterstitialIsShownOnceAndAFailedShowStillLetsTheCallerGoOn() {
        val main = launchMain()
        val calls = mutableListOf<String>()
        val ads = InterAdManager(main, object : InterCallback {
            override fun onInterReadyToShow() { calls += "ready" }
            override fun onInterFailedToLoad() { calls += "failed" }
            override fun onInterClosed() { calls += "closed" }
        })
        // The load result is posted on the main looper; idle delivers it as "ready".
        ads.loadInterstitial()
        idle()
        ads.showInterstitial()
        // After the first show, "closed" has arrived and the manager no longer reports an ad
        // ready.
        assertFalse(ads.isInterReady)
        // Again before the reload started at the impression has finished.
        ads.showInterstitial()
        // In order: "ready" from the load, "closed" from the shown ad, then "failed" from the
        // second show with no ad at hand.
        assertEquals(listOf("ready", "closed", "failed"), calls)

        calls.clear()
        // An ad whose show reports a failure through its content callback; showInterstitial must
        // still call back with "failed", so a caller waiting on the ad can go on.
        ads.mInterstitialAd = object : InterstitialAd() {
            private var callback: FullScreenContentCallback? = null
            override fun getFullScreenContentCallback() = callback
            override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
            override fun show(activity: Activity) { callback?.onAdFailedToShowFullScreenContent(AdError(0, "The ad has already been shown.", "test")) }
        }
        ads.showInterstitial()
        assertEquals(listOf("failed"), calls)
    }
}
