/*
 * Base activity that inflates the subclass's layout and fills its adBanner container with a banner
 * ad, or hides the container when ads are off. The layout must hold a ViewGroup with id adBanner.
 * hideBanner and toggleBanner change only the container's visibility and leave the loaded ad
 * alone.
 */
package com.d.jigsaw.ads

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.d.jigsaw.R
import com.d.jigsaw.app.JigsawApp
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

abstract class BannerActivity: AppCompatActivity() {

    private val adSize: AdSize = AdSize.BANNER
    /**
     * Read in onCreate by setContentView, so subclasses must have it set before onCreate runs.
     */
    abstract var layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)

        if (JigsawApp.prefs.areAdsOff)
            findViewById<View>(R.id.adBanner).visibility = View.GONE
        else {
            findViewById<View>(R.id.adBanner).visibility = View.VISIBLE

            val adBanner = findViewById<ViewGroup>(R.id.adBanner)
            val adView: AdView
            // An existing first child is reused and must be an AdView, or the cast throws
            // ClassCastException.
            if (adBanner.childCount == 0) {
                adView = AdView(this)
                adBanner.addView(adView)
            } else
                adView = adBanner.getChildAt(0) as AdView

            adView.adUnitId = getString(R.string.admob_banner_id)
            adView.adSize = adSize

            val builder: AdRequest.Builder = AdRequest.Builder()
            // Same non-personalised "npa" extra as the other ad requests when consent was not
            // given.
            if (!JigsawApp.prefs.adsConsentGiven) {
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            adView.loadAd(builder.build())
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun hideBanner() {
        findViewById<View>(R.id.adBanner).visibility = View.GONE
    }
    
    /**
     * Any state other than VISIBLE becomes VISIBLE, including the GONE set in onCreate when ads
     * are off.
     */
    fun toggleBanner() {
        if (findViewById<View>(R.id.adBanner).visibility == View.VISIBLE)
            findViewById<View>(R.id.adBanner).visibility = View.GONE
        else
            findViewById<View>(R.id.adBanner).visibility = View.VISIBLE
    }
}
