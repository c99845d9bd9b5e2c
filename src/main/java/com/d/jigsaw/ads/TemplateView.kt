/*
 * Builds a frame holding a NativeAdView with one TextView, both filling it. setNativeAd then shows
 * the headline text and registers the ad on that view.
 */
package com.d.jigsaw.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Shows a native ad's headline inside the NativeAdView that the ad is registered with.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val nativeAdView = NativeAdView(context)
    private val tvHeadline = TextView(context)

    init {
        tvHeadline.gravity = Gravity.CENTER
        nativeAdView.addView(tvHeadline, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Set before any setNativeAd call, so the registered ad already knows which view is its
        // headline asset.
        nativeAdView.headlineView = tvHeadline
        addView(nativeAdView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setNativeAd(nativeAd: NativeAd) {
        tvHeadline.text = nativeAd.headline
        nativeAdView.setNativeAd(nativeAd)
    }
}
