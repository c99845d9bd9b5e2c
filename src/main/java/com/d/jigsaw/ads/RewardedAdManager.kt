/*
 * Keeps an AdMob rewarded ad loaded, shows it on request and reports the outcome through a
 * RewardedCallback. Loading starts in init and starts again after a dismissal, after a failed
 * show, or when show is asked for with nothing loaded. The reward listener passed to show only
 * sets isRewarded. onRewarded fires later, when the ad is dismissed with that flag set, and the
 * flag is then cleared. Stored consent decides whether the request asks for non-personalized ads.
 */
package com.d.jigsaw.ads

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdManager(private val activity: AppCompatActivity, private val callback: RewardedCallback) {
    var rewardedAd: RewardedAd? = null
    private var isRewarded = false

    init {
        loadRewardedVideoAd()
    }

    fun isRewardedReady(): Boolean {
        return rewardedAd != null
    }

    //Rewarded Video: Start
    private fun loadRewardedVideoAd() {
        // The load is asynchronous, so rewardedAd stays null and isRewardedReady returns false
        // until onAdLoaded runs.
        RewardedAd.load(activity, activity.getString(R.string.admob_rewarded_id), getAdRequest(), object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                rewardedAd = null
            }

            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                rewardedAd = ad
            }
        })
    }

    private fun getAdRequest(): AdRequest {
        val adRequest: AdRequest
        if (JigsawApp.prefs.adsConsentGiven) {
            adRequest = AdRequest.Builder().build()
        } else {
            val extras = Bundle()
            // The AdMob extra "npa" = "1" requests non-personalized ads; it is sent only when
            // consent is not stored as given.
            extras.putString("npa", "1")
            adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
        }
        return adRequest
    }

    fun showRewarded() {
        // The safe call means no callback is attached when nothing is loaded; each call to
        // showRewarded replaces the previous callback.
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed; pays out only if the reward was earned.
                if (isRewarded)
                    callback.onRewarded()
                // The flag is reset so that the next ad starts out unrewarded.
                isRewarded = false
                loadRewardedVideoAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show; the spent ad is dropped and reloaded.
                callback.onRewardedFailedToLoad()
                rewardedAd = null
                loadRewardedVideoAd()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                callback.onRewardedReadyToShow()
                // A rewarded ad object can be shown only once, so it is dropped here; the next one
                // is loaded only after dismissal.
                rewardedAd = null
            }
        }
        if (isRewardedReady()) {
            rewardedAd?.show(activity) {
                isRewarded = true
            }
        } else {
            loadRewardedVideoAd()
        }
    }

}
