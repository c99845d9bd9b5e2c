package com.d.jigsaw

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun puzzlesOpensTheGalleryAfterTheInterstitialAndBackReturns() {
        val main = launchMain()
        val apps = main.findViewById<AdapterView<*>>(R.id.lvApps)
        assertEquals(View.GONE, main.view(R.id.ibToolbarBack).visibility)

        apps.tapItem(0)
        idle(1500)
        assertEquals(View.VISIBLE, main.view(R.id.galleryScreen).visibility)
        assertEquals(View.GONE, main.view(R.id.startScreen).visibility)
        assertEquals(View.VISIBLE, main.view(R.id.ibToolbarBack).visibility)
        assertEquals(View.GONE, main.view(R.id.ibHelp).visibility)

        main.click(R.id.ibToolbarBack)
        assertEquals(View.VISIBLE, main.view(R.id.startScreen).visibility)
        assertEquals(View.GONE, main.view(R.id.galleryScreen).visibility)

        apps.tapItem(1)
        val moreApps = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        assertTrue(moreApps.dataString!!.startsWith("https://play.google.com/store/search?q=pub:"))
        main.click(R.id.ibRate)
        assertEquals("https://play.google.com/store/apps/details?id=com.d.jigsaw", shadowOf(main).nextStartedActivity.dataString)

        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
