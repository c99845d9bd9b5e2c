/*
 * Exposes the details of the two products and starts a purchase of either. Each LiveData picks one
 * key from BillingClientLifecycle.productDetails. The buy methods read that LiveData's current
 * value, which a mapped LiveData keeps up to date only while it is observed. So a purchase can
 * start only once details have loaded and the matching LiveData has an observer.
 */
package com.d.jigsaw.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.d.jigsaw.app.INFINITE_LIVES_PRODUCT_ID
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.NO_ADS_PRODUCT_ID

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Requires the application to be JigsawApp; the cast throws otherwise.
     */
    private val billingClientLifecycle = (application as JigsawApp).billingClientLifecycle

    /**
     * null when the loaded map has no entry for the id.
     */
    val noAdsProductDetails: LiveData<ProductDetails?> =
        Transformations.map(billingClientLifecycle.productDetails) { it[NO_ADS_PRODUCT_ID] }

    val infiniteLivesProductDetails: LiveData<ProductDetails?> =
        Transformations.map(billingClientLifecycle.productDetails) { it[INFINITE_LIVES_PRODUCT_ID] }

    fun buyNoAds(activity: Activity) {
        buy(activity, noAdsProductDetails.value)
    }

    fun buyLives(activity: Activity) {
        buy(activity, infiniteLivesProductDetails.value)
    }

    /**
     * Without loaded details, for example while billing is unavailable, nothing is launched.
     */
    private fun buy(activity: Activity, productDetails: ProductDetails?) {
        productDetails ?: return
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
            ))
            .build()
        billingClientLifecycle.launchBillingFlow(activity, params)
    }
}
