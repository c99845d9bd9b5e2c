/*
 * Loads one app-open ad, keeps it for up to four hours and shows it on request unless ads are
 * switched off. forceShowIfAvailable sets a one-shot flag that lets the ad show even over
 * SplashActivity; any call that cannot show falls back to fetching instead. Dismissing the ad
 * clears it, starts the next load and reports onOpenAdClosed, while each finished load reports
 * onOpenAdLoaded. The isShowingAd flag and loadTime are shared by the show path and the expiry
 * check.
 */
package com.d.jigsaw.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.d.jigsaw.R
import com.d.jigsaw.activities.SplashActivity
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Prefs
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import java.util.Date

class AppOpenManager(val app: JigsawApp) {

	/**
	 * Cleared only when a show actually starts, so if no ad was available it stays set for the
	 * next call.
	 */
	private var isForce = false
	private var appOpenAd: AppOpenAd? = null
	/**
	 * Epoch milliseconds of the last successful load, and 0 before any load.
	 */
	private var loadTime = 0L
	var isShowingAd = false
		private set
	var callback: Callback? = null

	interface Callback {
		fun onOpenAdClosed()
		fun onOpenAdLoaded()
	}

	fun forceShowIfAvailable(context: Context) {
		isForce = true
		showAdIfAvailable(context)
	}

	private fun showAdIfAvailable(context: Context) {
		if (JigsawApp.prefs.areAdsOff)
			return

		// Shows only when nothing is on screen, a fresh ad is held, and either the call was forced
		// or the context is not the splash screen.
		if (!isShowingAd && isAdAvailable() && (isForce || context !is SplashActivity)) {
			isForce = false
			val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
				override fun onAdDismissedFullScreenContent() {
					// Clearing the ad must come before fetchAd, because fetchAd returns early
					// while isAdAvailable is true.
					appOpenAd = null
					isShowingAd = false
					fetchAd(context)
					callback?.onOpenAdClosed()
				}

				// A failed show is passed on like a close, so the splash still goes on to the app.
				override fun onAdFailedToShowFullScreenContent(adError: AdError) {
					callback?.onOpenAdClosed()
				}

				override fun onAdShowedFullScreenContent() {
					isShowingAd = true
				}
			}

			appOpenAd?.setFullScreenContentCallback(fullScreenContentCallback)
			// The ad needs an Activity to show, so a non-Activity context makes this cast throw.
			appOpenAd?.show(context as Activity)

		} else
			fetchAd(context)
	}

	private fun fetchAd(context: Context) {
		if (JigsawApp.prefs.areAdsOff) return
		// A fresh ad already held blocks a new load, so at most one ad is kept.
		if (isAdAvailable()) return

		val loadCallback: AppOpenAdLoadCallback = object : AppOpenAdLoadCallback() {

			override fun onAdLoaded(ad: AppOpenAd) {
				appOpenAd = ad
				loadTime = Date().time
				callback?.onOpenAdLoaded()
			}

			override fun onAdFailedToLoad(loadAdError: LoadAdError) {
				// appOpenAd failed to load
			}
		}

		val request: AdRequest = getAdRequest()

		AppOpenAd.load(
			context,
			context.getString(R.string.admob_open_app_ad_id),
			request,
			AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
			loadCallback
		)
	}

	private fun getAdRequest(): AdRequest {
		val adRequest = AdRequest.Builder()
		// Without consent, the AdMob "npa" extra asks for non-personalised ads.
		if (!JigsawApp.prefs.adsConsentGiven) {
			val extras = Bundle()
			extras.putString("npa", "1")
			adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
		}
		return adRequest.build()
	}

	fun isAdAvailable(): Boolean =
		appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

	/**
	 * With numHours 4, an ad loaded three HOUR_MS ago gives true and one loaded five HOUR_MS ago
	 * gives false.
	 */
	private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
		val dateDifference = Date().time - loadTime
		return dateDifference < Prefs.HOUR_MS * numHours
	}
}
