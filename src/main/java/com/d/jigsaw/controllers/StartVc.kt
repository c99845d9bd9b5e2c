/*
 * Wires the start screen's app grid and toolbar buttons to actions on the host activity, and
 * switches the start screen's visibility. setup must run before the grid is used: it binds the
 * lazily built adapter and sends each tapped item, by its action, to the gallery, a store page,
 * rating or more apps. Every handler plays a click sound before acting.
 */
package com.d.jigsaw.controllers

import android.view.View
import android.widget.GridView
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.adapters.AppAction
import com.d.jigsaw.adapters.AppsAdapter
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.app.Screen
import com.d.jigsaw.util.clickSound
import com.d.jigsaw.util.moreApps
import com.d.jigsaw.util.openAppInGp
import com.d.jigsaw.util.rate

class StartVc(private val mainActivity: MainActivity) {

    /**
     * Created on first access, which happens in setup, not when StartVc is constructed.
     */
    private val appsAdapter: AppsAdapter by lazy { AppsAdapter(mainActivity) }

    fun setup() {
        mainActivity.findViewById<GridView>(R.id.lvApps).adapter = appsAdapter
        mainActivity.findViewById<GridView>(R.id.lvApps).setOnItemClickListener { _, _, position, _ ->
            val item = appsAdapter.getItem(position)
            // Each AppAction case plays its own named click sound first, then acts.
            when (item.action) {
                AppAction.Puzzles -> {
                    clickSound("openGallery")
                    mainActivity.show(Screen.Gallery)
                }
                AppAction.OpenAppInGp -> {
                    clickSound("openAppInGp")
                    // bundleId is a string resource id, so it is resolved to text before it is
                    // passed on.
                    openAppInGp(mainActivity, mainActivity.getString(item.bundleId))
                }
                AppAction.Rate -> {
                    clickSound("openRate")
                    rate(mainActivity)
                }
                AppAction.MoreApps -> {
                    clickSound("openMoreApps")
                    moreApps(mainActivity)
                }
            }
        }
        mainActivity.findViewById<View>(R.id.ibRemoveAds).setOnClickListener {
            clickSound("toolbarDisableAds")
            mainActivity.buyNoAds()
        }
        mainActivity.findViewById<View>(R.id.ibRate).setOnClickListener {
            clickSound("toolbarRate")
            rate(mainActivity)
        }
    }

    fun show() {
        mainActivity.findViewById<View>(R.id.startScreen).visibility = View.VISIBLE
    }

    fun hide() {
        mainActivity.findViewById<View>(R.id.startScreen).visibility = View.GONE
    }

    /**
     * Only ever hides the button; when the preference is false the button keeps whatever
     * visibility it already has.
     */
    fun removeAdsNotionsFromUi() {
        if (JigsawApp.prefs.areAdsOff)
            mainActivity.findViewById<View>(R.id.ibRemoveAds).visibility = View.GONE
    }
}
