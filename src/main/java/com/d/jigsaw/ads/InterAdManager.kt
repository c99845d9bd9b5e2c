/*
 * Loads and shows one interstitial ad for the given activity and reports the outcome through
 * InterCallback. loadInterstitial starts a load unless ads are off. showInterstitial attaches a
 * full-screen callback and shows the held ad, or reports onInterFailedToLoad at once when ads are
 * off or nothing is loaded. At the impression the caller hears onInterReadyToShow and the next
 * load starts.
 */
package com.d.jigsaw.ads

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterAdManager(private val activity: AppCompatActivity, private val callback: InterCallback) {
    private val tag = "load AD"
    /**
     * Cleared once the ad is shown, as a shown ad cannot be shown again, until the reload started
     * at its impression finishes.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * True while a loaded ad has not yet been shown.
     */
    val isInterReady: Boolean
        get() = mInterstitialAd != null


    /**
     * Has no areAdsOff check of its own: loadInterstitial adds one, while the reload at impression
     * calls this directly. A failed load clears any earlier ad as well.
     */
    fun interstitialAd() {
        InterstitialAd.load(
            activity,
            activity.getString(R.string.admob_inter_id),
            getAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(tag, adError.message)
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(tag, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                }
            })
    }

    /**
     * Without consent the AdMob "npa" extra asks for non-personalised ads.
     */
    fun getAdRequest(): AdRequest {
        return if (JigsawApp.prefs.adsConsentGiven) {
            AdRequest.Builder().build()
        } else {
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        }
    }

    fun loadInterstitial() {
        if (JigsawApp.prefs.areAdsOff)
            return

        interstitialAd()
    }

    fun showInterstitial() {
        if (JigsawApp.prefs.areAdsOff) {
            callback.onInterFailedToLoad()
            return
        }

        // Does nothing when no ad is held; that case is reported further down.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                callback.onInterClosed()
            }

            // A failure to show is reported as onInterFailedToLoad, so the caller's flow continues.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                callback.onInterFailedToLoad()
            }

            override fun onAdShowedFullScreenContent() {
                mInterstitialAd = null
            }

            // The caller is told first, then the next ad starts loading into mInterstitialAd.
            override fun onAdImpression() {
                callback.onInterReadyToShow()
                interstitialAd()
            }

            override fun onAdClicked() {
            }
        }
        if (mInterstitialAd == null)
            callback.onInterFailedToLoad()
        else
            mInterstitialAd?.show(activity)
    }

}
