/*
 * Drives purchases through the app's billing code without the Play Store. deliver builds a Play
 * Billing Purchase from JSON and passes it to the BillingClientLifecycle singleton's
 * onPurchasesUpdated, as the billing service would. The tests then check the stored preferences
 * and the shop and banner views. After each delivery they pause and resume the activity before
 * reading any view.
 */
package com.d.jigsaw

import android.view.View
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.billing.BillingClientLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    /**
     * Runs the ProcessLifecycleOwner initializer provider before each test, as app startup does on
     * a device, so code watching the process lifecycle has one to watch.
     */
    @Before
    fun startProcessLifecycle() {
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer::class.java).create()
    }

    /**
     * purchaseState is the raw state the billing library reads from the JSON: the tests pass 0 for
     * a completed purchase and 4 for a pending one. The token includes the product id, so each
     * product's delivery has its own token.
     */
    private fun deliver(productId: String, state: Int) {
        val json = """{"orderId":"GPA.1","packageName":"com.d.jigsaw","productId":"$productId",""" +
            """"purchaseTime":1,"purchaseState":$state,"purchaseToken":"token-$productId","acknowledged":false}"""
        // An OK result with a one-element list is the shape of a successful purchase update; idle
        // then runs whatever the listener posted.
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        BillingClientLifecycle.getInstance(JigsawApp.app).onPurchasesUpdated(ok, mutableListOf(Purchase(json, "")))
        idle()
    }

    @Test
    fun purchasesTurnOffAdsAndMakeCoinsInfinite() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idle()
        // Clicking the buy buttons alone must grant nothing: neither preference may be set yet,
        // and the banner still shows.
        main.click(R.id.bShopBuyNoAds)
        main.click(R.id.bShopBuyInfiniteCoins)
        assertFalse(JigsawApp.prefs.areAdsOff || JigsawApp.prefs.areInfiniteLives)
        assertEquals(View.VISIBLE, main.view(R.id.adBanner).visibility)

        deliver("disable_ads", 0)
        // The views are checked only after a pause and resume of the activity.
        controller.pause().resume()
        assertTrue(JigsawApp.prefs.areAdsOff)
        val hidden = listOf(R.id.adBanner, R.id.ibRemoveAds, R.id.bShopBuyNoAds, R.id.tvNoAdsPrice)
        // Maps every id to GONE, so one assertion compares all four visibilities at once.
        assertEquals(hidden.map { View.GONE }, hidden.map { main.view(it).visibility })
        // Earning coins stays on offer after the no-ads purchase; it goes only once coins become
        // infinite below.
        assertEquals(View.VISIBLE, main.view(R.id.bShopEarnCoins).visibility)

        deliver("infinite_coins", 0)
        controller.pause().resume()
        // Infinite coins shows as the ∞ sign instead of a count, and both ways to get more coins
        // are hidden.
        assertEquals("∞", main.text(R.id.tvCoins))
        assertEquals(View.GONE, main.view(R.id.bShopBuyInfiniteCoins).visibility)
        assertEquals(View.GONE, main.view(R.id.bShopEarnCoins).visibility)
    }

    @Test
    fun aPendingPurchaseIsNotRecorded() {
        launchMain()
        // State 4 is pending, and a pending purchase must not turn ads off.
        deliver("disable_ads", 4)
        assertFalse(JigsawApp.prefs.areAdsOff)
    }
}
