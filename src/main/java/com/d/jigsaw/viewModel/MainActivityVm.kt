/*
 * Backs the main screen with three jobs. It lists the puzzle images from assets, caches their
 * small previews, and copies an image into the shared pictures collection. images is built once,
 * when the ViewModel is created. Previews are decoded on first request and kept for the
 * ViewModel's life. saveAssetToGallery works on the IO dispatcher and reports its outcome through
 * savedToGalleryEvent.
 */
package com.d.jigsaw.viewModel

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.d.jigsaw.app.EXTERNAL_FOLDER_NAME
import com.d.jigsaw.util.AssetPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.io.OutputStream

class MainActivityVm(application: Application) : AndroidViewModel(application) {

    companion object {
        /** The assets folder that holds the puzzle images. */
        const val PUZZLES_FOLDER = "puzzles"
        /**
         * Width in pixels passed to getImageBitmap; the height follows each image's aspect ratio.
         */
        private const val PREVIEW_SIZE = 256
    }

    private val assets = application.assets

    /** Every puzzle image, in file name order; its index is the image index kept in Prefs. */
    val images: LiveData<List<AssetPreview>> = MutableLiveData(
        (assets.list(PUZZLES_FOLDER) ?: emptyArray()).sorted()
            .map { AssetPreview(assets, "$PUZZLES_FOLDER/$it") }
    )

    /**
     * Keyed by asset file path. A null from a failed decode counts as missing to getOrPut, so that
     * file is decoded again on the next request.
     */
    private val previews = mutableMapOf<String, Bitmap?>()

    /** The saved picture's path, or "" when the save failed. */
    val savedToGalleryEvent = MutableLiveData<String>()

    fun setPreviewBitmapTo(preview: AssetPreview, imageView: ImageView) {
        // The first request for an image decodes it on the calling thread; later ones reuse the
        // cached bitmap.
        imageView.setImageBitmap(previews.getOrPut(preview.filePath) { preview.getImageBitmap(PREVIEW_SIZE) })
    }

    /**
     * Copies the image file as it is into the shared pictures folder EXTERNAL_FOLDER_NAME: through
     * MediaStore from Android 10, as a file (with the storage permission) below it.
     */
    fun saveAssetToGallery(activity: Activity, asset: AssetPreview) {
        val resolver = activity.contentResolver
        // File work runs on the IO dispatcher, so the result is posted back with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            // Keeps only the file name, e.g. "puzzles/a.jpg" gives "a.jpg".
            val name = asset.filePath.substringAfterLast('/')
            val path = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val relativePath = Environment.DIRECTORY_PICTURES + File.separator + EXTERNAL_FOLDER_NAME
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, name)
                        put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
                    }
                    // insert returns null when MediaStore declines. Throwing sends that case down
                    // the same failure path as a copy error.
                    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: throw IOException("MediaStore refused $name")
                    copyAsset(asset, resolver.openOutputStream(uri))
                    // The reported path is relative to shared storage, unlike the absolute path of
                    // the older branch.
                    relativePath + File.separator + name
                } else {
                    @Suppress("DEPRECATION")
                    val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), EXTERNAL_FOLDER_NAME)
                    // The result is ignored; a missing folder surfaces as the IOException from
                    // outputStream().
                    folder.mkdirs()
                    val file = File(folder, name)
                    copyAsset(asset, file.outputStream())
                    // Indexes the new file so gallery apps list it; on Android 10+ the MediaStore
                    // insert already does this.
                    MediaScannerConnection.scanFile(activity.applicationContext, arrayOf(file.path), null, null)
                    file.path
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
            savedToGalleryEvent.postValue(path)
        }
    }

    /**
     * use closes the output even when the copy fails. A null stream becomes an IOException, so the
     * caller's catch reports it as a failed save.
     */
    private fun copyAsset(asset: AssetPreview, output: OutputStream?) {
        (output ?: throw IOException("No output stream")).use { out ->
            assets.open(asset.filePath).use { it.copyTo(out) }
        }
    }
}
