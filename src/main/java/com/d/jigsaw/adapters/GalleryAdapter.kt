package com.d.jigsaw.adapters

import android.view.View
import android.view.ViewGroup
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.ads.NativeAdManager
import com.d.jigsaw.ads.TemplateView
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.SHOW_NATIVE_AD_EVERY
import com.d.jigsaw.util.AssetPreview
import com.google.android.gms.ads.nativead.NativeAd

/**
 * This adapter inserts a native ad view in its list. NativeAds are created from
 * native ad templates.
 * Ads are only added if there are images previews loaded
 */
class GalleryAdapter(mainActivity: MainActivity) :
        BaseGalleryAdapter(mainActivity) {

    private val nativeAdManager = NativeAdManager(object : NativeAdManager.Callback {
        override fun onNativeLoaded() {
            updateAds()
        }

        override fun onNativeFailedToLoad() {
            // no-op
        }
    })
    private val ads = mutableListOf<NativeAd>()

    /**
     * Every 7th adapter position (7, 14, ...) is an ad slot while a loaded ad exists for it; e.g.
     * with 2 ads, positions 7 and 14 are ads and 21 is an image.
     */
    override fun getItemViewType(position: Int): Int {
        if (ads.isEmpty()) {
            return BaseGalleryAdapter.VT_IMG
        } else if (position > 0 && position % SHOW_NATIVE_AD_EVERY == 0) {
            return if (position / SHOW_NATIVE_AD_EVERY <= ads.size) BaseGalleryAdapter.VT_AD else
                BaseGalleryAdapter.VT_IMG
        } else {
            return BaseGalleryAdapter.VT_IMG
        }
    }

    /**
     * Each loaded ad adds one slot to the row count on top of the previews.
     */
    override fun getCount(): Int = previews.size + ads.size

    /**
     * Subtract the ad slots at or before this position, capped at the ad count; e.g. with 2 ads,
     * position 15 maps to preview 13 and position 30 to 28.
     */
    public override fun getItemPosition(position: Int): Int =
            if (ads.isEmpty()) position
            else position - ((position / SHOW_NATIVE_AD_EVERY).coerceAtMost(ads.size))

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View?
        if (getItemViewType(position) == BaseGalleryAdapter.VT_IMG) {
            view = getItemView(position, convertView, parent)
        } else { // ad view
            view = convertView
            val holder: NativeAdViewHolder
            if (view == null) {
                view = inflater.inflate(R.layout.item_native_ad, parent, false)
                holder = NativeAdViewHolder(view)
                view.tag = holder
            } else {
                holder = view.tag as NativeAdViewHolder
            }
            // Ad slot 7 uses loaded ad 0, slot 14 ad 1, and so on.
            nativeAdManager.populate(holder.nativeAd, position / SHOW_NATIVE_AD_EVERY - 1)
        }
        return view!!
    }

    override fun setPreviews(images: List<AssetPreview>) {
        // The ads loaded for an earlier list go with it; below, ads are requested for this one.
        ads.clear()
        super.setPreviews(images)

        if (!JigsawApp.prefs.areAdsOff) {
            // One ad per 7 previews, at most 5; e.g. 40 previews request 5 ads and 6 previews
            // request none.
            val adCount = (images.size / SHOW_NATIVE_AD_EVERY).coerceAtMost(5)
            if (adCount > 0) {
                nativeAdManager.loadNatives(mainActivity, adCount)
            }
        }
    }

    fun removeAds() {
        ads.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the list with everything the manager has loaded so far, so repeated load callbacks
     * do not duplicate ads; once ads are off, a late load adds none.
     */
    private fun updateAds() {
        if (JigsawApp.prefs.areAdsOff) return
        ads.clear()
        ads.addAll(nativeAdManager.loadedAds)
        notifyDataSetChanged()
    }

    inner class NativeAdViewHolder(v: View) {
        val nativeAd: TemplateView = v.findViewById(R.id.nativeAd)
    }
}
