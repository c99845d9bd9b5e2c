/*
 * Drives the shop screen. setup wires each button to a MainActivity purchase, reward or navigation
 * action, and also writes the reward amount label. The remaining methods show or hide views or
 * fill in text. The class keeps no state of its own: every method looks views up again through
 * mainActivity, so it only works once the activity's layout holding these IDs is set. Prices come
 * in from Play Billing ProductDetails through updatePrices.
 */
package com.d.jigsaw.controllers

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.ProductDetails
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.COINS_REWARD_FOR_REWARDED_VIDEO
import com.d.jigsaw.app.INFINITE_LIVES_PRODUCT_ID
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.NO_ADS_PRODUCT_ID
import com.d.jigsaw.util.clickSound

class ShopVc(private val mainActivity: MainActivity) {

    fun setup() {
        mainActivity.findViewById<View>(R.id.bShopBuyNoAds).setOnClickListener {
            clickSound("shopDisableAds")
            mainActivity.buyNoAds()
        }
        mainActivity.findViewById<View>(R.id.bShopBuyInfiniteCoins).setOnClickListener {
            clickSound("shopInfiniteCoins")
            mainActivity.buyInfiniteCoins()
        }
        mainActivity.findViewById<View>(R.id.bShopEarnCoins).setOnClickListener {
            clickSound("shopEarnCoins")
            mainActivity.getCoinsForRewarded()
        }
        mainActivity.findViewById<View>(R.id.ibShopBack).setOnClickListener {
            clickSound("shopToolbarBack")
            mainActivity.onBackPressed()
        }
        // The rewarded-video payout label is set once from the constant and never updated
        // afterwards.
        mainActivity.findViewById<TextView>(R.id.tvEarnCoinsReward).text = COINS_REWARD_FOR_REWARDED_VIDEO.toString()
    }

    fun show() {
        mainActivity.findViewById<View>(R.id.shopScreen).visibility = View.VISIBLE
    }

    fun hide() {
        mainActivity.findViewById<View>(R.id.shopScreen).visibility = View.GONE
    }

    fun updateCoinsText(coinsText: String) {
        mainActivity.findViewById<TextView>(R.id.tvCoinsShop).text = coinsText
    }

    fun updatePrices(details: ProductDetails) {
        // Only one-time purchase offers carry a price here; a product without one returns early
        // and leaves its label unchanged.
        val price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: return
        // Unknown product IDs are ignored. The INFINITE_LIVES_PRODUCT_ID entry fills the
        // infinite-coins price label.
        when (details.productId) {
            INFINITE_LIVES_PRODUCT_ID -> mainActivity.findViewById<TextView>(R.id.tvInfiniteCoinsPrice).text = price
            NO_ADS_PRODUCT_ID -> mainActivity.findViewById<TextView>(R.id.tvNoAdsPrice).text = price
        }
    }

    fun removeAdsNotionsFromUi() {
        // Hides the no-ads row only when prefs say ads are already off; otherwise the row stays.
        if (JigsawApp.prefs.areAdsOff)
            removeNoAdsButton()
    }

    /**
     * Unlike removeAdsNotionsFromUi, this checks no preference, so the caller decides when both
     * coin rows go.
     */
    fun removeBuyCoinsFromUi() {
        removeBuyCoinsButton()
        removeEarnCoinsButton()
    }

    /**
     * GONE, not INVISIBLE, so the remaining shop rows close up the freed space.
     */
    private fun removeNoAdsButton() {
        mainActivity.findViewById<View>(R.id.bShopBuyNoAds).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.ivNoAds).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvNoAds).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvNoAdsPrice).visibility = View.GONE
    }

    private fun removeBuyCoinsButton() {
        mainActivity.findViewById<View>(R.id.bShopBuyInfiniteCoins).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.ivInfiniteCoins).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvInfiniteCoins).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvInfiniteCoinsPrice).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvBuyInfiniteCoins).visibility = View.GONE
    }

    private fun removeEarnCoinsButton() {
        mainActivity.findViewById<View>(R.id.bShopEarnCoins).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.ivEarnCoins).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvEarnCoins).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.tvEarnCoinsReward).visibility = View.GONE
        mainActivity.findViewById<View>(R.id.ivEarnCoinsAd).visibility = View.GONE
    }

    /**
     * Reads the live visibility, so it reflects the latest show or hide call.
     */
    fun isVisible() = mainActivity.findViewById<View>(R.id.shopScreen).visibility == View.VISIBLE
}
