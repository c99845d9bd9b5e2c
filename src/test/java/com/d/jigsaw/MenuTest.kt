/*
 * Checks the menu opened by the menu button, which is shown under the DifficultyDialog tag. On a
 * puzzle it offers saving the picture to Pictures, setting it as wallpaper and restarting the cut.
 * Off the puzzle those three are hidden while rating stays visible. A failed save must end in an
 * error toast.
 */
package com.d.jigsaw

import android.app.WallpaperManager
import com.d.jigsaw.activities.MainActivity
import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import com.d.jigsaw.util.AssetPreview
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    /**
     * Clicks the menu button on every call, so each item comes from a freshly opened dialog.
     */
    private fun MainActivity.menuItem(id: Int): View {
        click(R.id.ibMenu)
        return dialog("DifficultyDialog")!!.requireView().findViewById(id)
    }

    @Test
    fun thePuzzleMenuSavesSetsTheWallpaperAndRestarts() {
        val main = launchMain()
        val puzzle = main.openPuzzle(0)
        main.menuItem(R.id.bMenuSaveToGallery).performClick()
        // awaitToast polls, because the save posts its toast from a background thread.
        assertEquals("Saved to Pictures/Puzzles/01.png", awaitToast())
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME)
        // MediaStore must hold exactly one image, under Pictures/Puzzles with the asset's file
        // name. Its bytes must equal the asset puzzles/01.png unchanged.
        main.contentResolver.query(images, projection, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            // Path and name are joined with a space so one assertion checks both columns.
            assertEquals("Pictures/Puzzles 01.png", it.getString(1) + " " + it.getString(2))
            val saved = main.contentResolver.openInputStream(ContentUris.withAppendedId(images, it.getLong(0)))!!.use { s -> s.readBytes() }
            assertArrayEquals(main.assets.open("puzzles/01.png").readBytes(), saved)
        }

        // Clears the save toast so the next check sees only the wallpaper toast.
        ShadowToast.reset()
        main.menuItem(R.id.bMenuSetAsWallpaper).performClick()
        idle()
        assertEquals("Set as wallpaper", ShadowToast.getTextOfLatestToast())
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system wallpaper, so
        // a non-null bitmap means it was set.
        assertNotNull(shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM))

        // One piece placed leaves 8 in the tray, so the restart has something to undo.
        puzzle.placeFirstTrayPiece()
        assertEquals(8, puzzle.trayPieces().size)
        main.menuItem(R.id.bMenuRestart).performClick()
        // A second restart before the first cut has landed.
        main.onMenuRestart()
        // Both restarts must settle into one fresh cut: exactly 9 pieces back in the tray and none
        // left on the board.
        idle(1000)
        assertEquals(9, puzzle.trayPieces().size)
        assertEquals(0, puzzle.boardPieces().size)
    }

    @Test
    fun offThePuzzleTheMenuHidesThePictureItems() {
        val main = launchMain()
        val ids = listOf(R.id.bMenuSaveToGallery, R.id.bMenuSetAsWallpaper, R.id.bMenuRestart)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), ids.map { main.menuItem(it).visibility })
        assertEquals(View.VISIBLE, main.menuItem(R.id.bMenuRate).visibility)
    }

    @Test
    fun aFailedSaveToastsTheError() {
        val main = launchMain()
        // A path with no asset behind it makes the save fail, and the failure must surface as the
        // generic error toast.
        main.model.saveAssetToGallery(main, AssetPreview(main.assets, "puzzles/missing.png"))
        assertEquals("An error occurred", awaitToast())
    }
}
