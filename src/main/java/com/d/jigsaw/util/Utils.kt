/*
 * Helpers for the storage permission and for opening store pages. hasStoragePermissions checks the
 * permission, requestStoragePermission asks for it, and isStoragePermissionsGranted reads the
 * answer. rate, moreApps and openAppInGp each build a store path and open it through openInGp.
 */
package com.d.jigsaw.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.d.jigsaw.R

/**
 * From Android 10 the pictures collection is written through MediaStore, which needs no
 * permission.
 */
fun hasStoragePermissions(activity: Activity): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED

fun requestStoragePermission(activity: Activity, requestCode: Int) {
    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
}

/**
 * requestCode is ignored. An empty result, as when the request is interrupted, counts as not
 * granted.
 */
fun isStoragePermissionsGranted(requestCode: Int, grantResults: IntArray): Boolean =
    grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

fun rate(activity: Activity) {
    // Opens this app's own store page by its package name.
    openAppInGp(activity, activity.packageName)
}

fun moreApps(activity: Activity) {
    // Uri.encode escapes spaces and symbols, so a name "A B" is sent as "A%20B".
    openInGp(activity, "search?q=pub:" + Uri.encode(activity.getString(R.string.developer_name)))
}

fun openAppInGp(activity: Activity, bundleId: String) {
    openInGp(activity, "apps/details?id=$bundleId")
}

/**
 * Store links open in the Play Store app where it is installed, else in the browser.
 */
private fun openInGp(activity: Activity, path: String) {
    // Every path is appended to one fixed store base URL and opened with a plain view intent.
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/$path")))
}
