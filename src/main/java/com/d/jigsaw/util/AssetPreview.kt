package com.d.jigsaw.util

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

/**
 * A puzzle image shipped in the app's assets; filePath is relative to the assets root.
 */
class AssetPreview(private val assets: AssetManager, val filePath: String) {

    /**
     * The image scaled to size pixels wide, keeping its aspect ratio; null when size is not
     * positive or the file cannot be decoded.
     */
    fun getImageBitmap(size: Int): Bitmap? {
        if (size <= 0) return null
        val bitmap = try {
            // decodeStream gives null for data it cannot decode, which also ends in null.
            assets.open(filePath).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        } ?: return null
        // The Long product avoids Int overflow; a 1200x900 image at size 256 gives 900*256/1200 =
        // 192 high, at least 1.
        val height = (bitmap.height.toLong() * size / bitmap.width).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, size, height, true)
    }
}
