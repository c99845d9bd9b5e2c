package com.d.jigsaw.ads

import android.app.Activity
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Loads a batch of native ads into loadedAds and binds them to TemplateViews by index. Each
 * loadNatives call clears the list, asks an AdLoader for 1 to 5 ads and keeps each one that
 * arrives while the activity is still usable. onNativeLoaded fires once the loader has stopped
 * loading, and a load error still counts as success if some ads had arrived.
 */
class NativeAdManager(val callback: Callback) {

	interface Callback {
		fun onNativeFailedToLoad()
		fun onNativeLoaded()
	}

	private lateinit var adLoader: AdLoader
	val loadedAds = mutableListOf<NativeAd>()

	/**
	 * Read when loadNatives builds the video options, so it must be set before that call.
	 */
	var isStartMuted = false
	private var fatalError = false
	private var shouldNotifyOnLoad = false

	fun loadNatives(activity: Activity, count: Int) {
		if (fatalError || JigsawApp.prefs.areAdsOff) return

		val builder: AdLoader.Builder = AdLoader.Builder(activity, activity.getString(R.string.admob_native))
		shouldNotifyOnLoad = true
		loadedAds.clear()
		builder.forNativeAd { unifiedNativeAd: NativeAd ->
			if (activity.isDestroyed || activity.isFinishing || activity.isChangingConfigurations) {
				unifiedNativeAd.destroy()
				return@forNativeAd
			}
			loadedAds.add(unifiedNativeAd)
			// isLoading stays true while the batch is still arriving; with count 3, the first two
			// ads see true and only the third triggers the callback.
			if (!adLoader.isLoading)
				callback.onNativeLoaded()
		}
		val videoOptions: VideoOptions = VideoOptions.Builder()
			.setStartMuted(isStartMuted)
			.build()
		val adOptions: NativeAdOptions = NativeAdOptions.Builder()
			.setVideoOptions(videoOptions)
			.build()

		builder.withNativeAdOptions(adOptions)
		adLoader = builder.withAdListener(
			object : AdListener() {
				// Partial success counts as loaded, so a failure after two ads still reports
				// onNativeLoaded.
				override fun onAdFailedToLoad(loadAdError: LoadAdError) {
					if (loadedAds.isNotEmpty()) {
						callback.onNativeLoaded()
					} else {
						callback.onNativeFailedToLoad()
					}
				}
			}
		)
			.build()

		// The count is clamped, so 0 asks for 1 ad and 8 asks for 5.
		adLoader.loadAds(AdRequest.Builder().build(), count.coerceIn(1, 5))
	}

	private val adsCount: Int
		get() = loadedAds.size


	/**
	 * An index at or beyond the loaded count is ignored, and a negative index throws
	 * IndexOutOfBoundsException.
	 */
	fun populate(templateView: TemplateView, index: Int) {
		if (index < adsCount)
			loadedAds[index]?.let {
				templateView.setNativeAd(it)
			}

	}

	companion object {
		private const val TAGG = "bla"
	}
}
