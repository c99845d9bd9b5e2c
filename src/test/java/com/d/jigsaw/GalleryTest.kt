/*
 * Exercises the picture gallery grid. It covers lock badges and unlocking with coins, opening a
 * picture into a puzzle, and the native ad slot that GalleryAdapter mixes between pictures. Grid
 * positions are adapter positions, so once an ad sits at position 7, later positions map to the
 * picture one index lower.
 */
package com.d.jigsaw

import android.view.View
import android.widget.GridView
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.adapters.BaseGalleryAdapter
import com.d.jigsaw.adapters.GalleryAdapter
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.NO_ADS_PRODUCT_ID
import com.d.jigsaw.app.Screen
import com.d.jigsaw.puzzles.PuzzleContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @Test
    fun lockedImagesUnlockForCoinsAndOpenImagesStartThePuzzle() {
        val main = launchMain()
        main.show(Screen.Gallery, false)
        idle()
        val gallery = main.findViewById<GridView>(R.id.galleryScreen)
        // Reads the lock badge of the grid child at a position; these positions come before any ad
        // slot, so child index and picture index agree.
        val lock = { position: Int -> gallery.getChildAt(position).findViewById<View>(R.id.bLock).visibility }
        // Picture 0 starts unlocked and picture 1 locked.
        assertEquals(View.GONE, lock(0))
        assertEquals(View.VISIBLE, lock(1))

        // Unlocking picture 1 takes the whole starting balance and leaves 0 coins, so the next
        // locked picture cannot be paid for.
        gallery.tapItem(1)
        assertFalse(JigsawApp.prefs.isImageLocked(1))
        assertEquals("0", main.text(R.id.tvCoins))
        assertEquals(View.GONE, lock(1))

        // Picture 2 stays locked, and the not-enough-coins dialog opens instead.
        gallery.tapItem(2)
        assertTrue(JigsawApp.prefs.isImageLocked(2))
        assertNotNull(main.dialog("NotEnoughCoinsDialog"))

        // Tapping an unlocked picture opens it as a puzzle; 1500 ms covers the switch and the cut.
        // Picture 1 is the second asset, puzzles/02.png, cut into 9 tray pieces at the starting
        // level.
        gallery.tapItem(1)
        idle(1500)
        assertEquals(View.VISIBLE, main.view(R.id.puzzleScreen).visibility)
        assertEquals("puzzles/02.png", main.model.images.value!![1].filePath)
        assertEquals(9, main.findViewById<PuzzleContainer>(R.id.puzzleScreen).trayPieces().size)
    }

    @Test
    fun aNativeAdTakesEverySeventhSlotUntilAdsAreRemoved() {
        // Built without launchMain to keep the controller for the pause and resume below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val adapter = controller.get().findViewById<GridView>(R.id.galleryScreen).adapter as GalleryAdapter
        val images = controller.get().model.images.value!!.size
        // At least 8 pictures are needed so that position 7 can hold the ad and position 8 a
        // picture.
        assertTrue(images >= 8)
        // With the ad at 7, positions 0 to 6 are pictures and position 8 maps back to picture 7.
        // So the count is the picture count plus one.
        assertEquals(images + 1, adapter.count)
        assertEquals(BaseGalleryAdapter.VT_AD, adapter.getItemViewType(7))
        assertEquals(BaseGalleryAdapter.VT_IMG, adapter.getItemViewType(8))
        assertEquals(7, adapter.getItemPosition(8))

        // Marking the no-ads product bought and resuming drops the slot: the count falls back to
        // the picture count and position 7 is a picture again.
        JigsawApp.prefs.setIsBought(NO_ADS_PRODUCT_ID)
        controller.pause().resume()
        assertEquals(images, adapter.count)
        assertEquals(BaseGalleryAdapter.VT_IMG, adapter.getItemViewType(7))
    }

    @Test
    fun aShorterImageListDropsTheAdSlotsLoadedForALongerOne() {
        val main = launchMain()
        val adapter = main.findViewById<GridView>(R.id.galleryScreen).adapter as GalleryAdapter
        // With only 6 previews there is no position 7, so the count is exactly 6 and no ad slot
        // from the longer list remains.
        adapter.setPreviews(main.model.images.value!!.take(6))
        assertEquals(6, adapter.count)
    }
}
