/*
 * Shows the splash layout, then opens MainActivity and finishes, either at once when ads are off
 * or after an app open ad is closed or a timeout runs out. onCreate registers this activity as the
 * AppOpenManager callback. onResume either asks the manager to show an available ad or also starts
 * the timer. onOpenAdLoaded cancels that timer and asks for the ad, and startMain unregisters the
 * callback before leaving.
 */
package com.d.jigsaw.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.d.jigsaw.R
import com.d.jigsaw.ads.AppOpenManager
import com.d.jigsaw.app.JigsawApp

class SplashActivity : AppCompatActivity(), AppOpenManager.Callback {

    companion object {
        const val ANIMATION_DURATION = 1500L
        /**
         * Longest time in milliseconds that onResume waits for an ad to load before moving on.
         */
        const val SPLASH_MAX_DELAY = 3500L
    }

    private val appOpenManager = JigsawApp.app.appOpenManager
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One shared instance, so onPause and onOpenAdLoaded can remove exactly the callback that
     * onResume posted.
     */
    private val startMainRunnable = Runnable {
        startMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        appOpenManager.callback = this
    }

    override fun onResume() {
        super.onResume()

        if (JigsawApp.prefs.areAdsOff) {
            startMain()
        }
        // wait a maximum amount of time for the app open ad
        else if (!appOpenManager.isShowingAd) {
            // The timer is posted only when no ad is ready yet, so a late load can still preempt
            // it through onOpenAdLoaded.
            if (!appOpenManager.isAdAvailable()) {
                handler.postDelayed(startMainRunnable, SPLASH_MAX_DELAY)
            }
            appOpenManager.forceShowIfAvailable(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen cancels the pending timer; onResume may post it again on return.
        handler.removeCallbacks(startMainRunnable)
    }

    override fun onOpenAdLoaded() {
        // A load that arrives while the activity is not started is ignored, and the pending timer
        // still decides.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            handler.removeCallbacks(startMainRunnable)
            appOpenManager.forceShowIfAvailable(this)
        }
    }

    override fun onOpenAdClosed() {
        startMain()
    }

    private fun startMain() {
        // Cleared first so that later ad events do not reach this finishing activity.
        appOpenManager.callback = null
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
