/*
 * Keeps one shared Play Billing client for the app's two one-time products. As a lifecycle
 * observer it connects in onCreate and disconnects in onDestroy. A successful setup loads product
 * details into productDetails and re-reads purchases the store already holds. New purchases arrive
 * in onPurchasesUpdated, and both paths meet in processPurchases, which marks each bought product
 * in Prefs and acknowledges it. BillingViewModel reads productDetails and starts purchases through
 * launchBillingFlow.
 */
package com.d.jigsaw.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.d.jigsaw.app.INFINITE_LIVES_PRODUCT_ID
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.NO_ADS_PRODUCT_ID

/**
 * Connects Play Billing while the app process lives, loads the details of the two products and
 * records every purchased product in Prefs.
 */
class BillingClientLifecycle private constructor(private val app: Application) :
    DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    companion object {
        @Volatile
        private var instance: BillingClientLifecycle? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from both building one. The app
         * argument of any later call is ignored.
         */
        fun getInstance(app: Application): BillingClientLifecycle =
            instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also { instance = it }
            }
    }

    /** Product id to its details, once loaded. */
    val productDetails = MutableLiveData<Map<String, ProductDetails>>()

    /**
     * Registers this object as the purchases listener. Pending purchases for one-time products
     * must be enabled, or the builder refuses to build.
     */
    private val billingClient = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    override fun onCreate(owner: LifecycleOwner) {
        // Avoids opening a second connection if the owner is created again while still connected.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // On any other response nothing is loaded, so productDetails never gets a value and
        // BillingViewModel.buy does nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            queryProductDetails()
            queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
        // The next process start connects again.
    }

    private fun queryProductDetails() {
        // Both ids go in one request, typed as INAPP (one-time) products.
        val products = listOf(NO_ADS_PRODUCT_ID, INFINITE_LIVES_PRODUCT_ID).map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, details ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // postValue can be called from any thread. Keying by product id means a product
                // missing from the response is simply absent from the map.
                productDetails.postValue(details.associateBy { it.productId })
            }
        }
    }

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        // Returns purchases the store still holds, including ones made earlier. This lets those
        // get recorded too.
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancellations and errors arrive with other response codes and are dropped.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        }
    }

    /**
     * Only PURCHASED purchases count; a PENDING one is recorded when it completes.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        // Runs on every queryPurchases as well, so an already bought product is recorded again
        // each time.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            purchase.products.forEach { JigsawApp.prefs.setIsBought(it) }
            // Play refunds purchases that stay unacknowledged. The result is ignored; a failed
            // acknowledgement shows up unacknowledged at the next queryPurchases and is tried
            // again.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { }
            }
        }
    }

    /**
     * Returns only whether the flow could start. The purchase outcome comes later through
     * onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        billingClient.launchBillingFlow(activity, params)
}
