package com.d.jigsaw.controllers

import android.view.View
import android.widget.GridView
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.adapters.BaseGalleryAdapter
import com.d.jigsaw.adapters.GalleryAdapter
import com.d.jigsaw.app.COINS_PRICE_FOR_UNLOCKING_PUZZLE
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Screen
import com.d.jigsaw.util.AssetPreview
import com.d.jigsaw.util.clickSound

/**
 * Controller for the gallery screen: a grid of the puzzle images, with native ads among them while
 * ads are on.
 */
class GalleryVc(private val mainActivity: MainActivity) {

    private val galleryAdapter = GalleryAdapter(mainActivity)

    /** The image index and image that the puzzle screen shows next. */
    var indexToSolve = 0
        private set
    lateinit var selectedImage: AssetPreview
        private set
    /**
     * Kept so that unlockImage(), which is public, knows which image was tapped last.
     */
    private var indexToUnlock = 0

    fun setup() {
        val galleryScreen = mainActivity.findViewById<GridView>(R.id.galleryScreen)
        galleryScreen.adapter = galleryAdapter
        galleryScreen.setOnItemClickListener { _, _, position, _ ->
            // Ad slots do nothing here; the ad view handles its own clicks.
            if (galleryAdapter.getItemViewType(position) == BaseGalleryAdapter.VT_AD)
                return@setOnItemClickListener
            // Grid position to image index; the two differ once ad slots sit between images.
            val index = galleryAdapter.getItemPosition(position)
            if (JigsawApp.prefs.isImageLocked(index)) {
                clickSound("galleryUnlockImage")
                // Coins are taken before the unlock; with too few, only the dialog shows and
                // nothing changes.
                if (JigsawApp.prefs.coins >= COINS_PRICE_FOR_UNLOCKING_PUZZLE) {
                    JigsawApp.prefs.coins -= COINS_PRICE_FOR_UNLOCKING_PUZZLE
                    mainActivity.updateCoinsText()
                    indexToUnlock = index
                    unlockImage()
                } else
                    mainActivity.showNotEnoughCoinsDialog()
            } else {
                clickSound("galleryOpenImage")
                indexToSolve = index
                // Both are set before show(Screen.Puzzle) so that the puzzle screen reads the new
                // image.
                selectedImage = galleryAdapter.getItemWithIndex(index)
                mainActivity.show(Screen.Puzzle)
            }
        }
        // The adapter gets the list now and on every change while the activity's lifecycle is
        // active.
        mainActivity.model.images.observe(mainActivity) { galleryAdapter.setPreviews(it) }
    }

    fun show() {
        mainActivity.findViewById<View>(R.id.galleryScreen).visibility = View.VISIBLE
    }

    fun hide() {
        mainActivity.findViewById<View>(R.id.galleryScreen).visibility = View.GONE
    }

    fun refreshGallery() {
        galleryAdapter.notifyDataSetChanged()
    }

    /**
     * Unlocks the image last tapped while locked; paying for it is up to the caller.
     */
    fun unlockImage() {
        JigsawApp.prefs.setImageLocked(indexToUnlock, false)
        refreshGallery()
    }

    /**
     * Once ads are off, the adapter drops its ad slots.
     */
    fun removeAdsNotionsFromUi() {
        galleryAdapter.removeAds()
    }
}
