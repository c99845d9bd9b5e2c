/*
 * Shows a menu dialog with a transparent window background, whose buttons report the user's choice
 * through a Callback and then close the dialog. create builds the fragment, stores the puzzle-menu
 * flag in its arguments bundle and assigns the callback. The flag is read lazily when the view is
 * created and decides whether the wallpaper, save-to-gallery and restart items are hidden. Each
 * action button plays a click sound, calls its Callback method, then dismisses; the close button
 * only plays a sound and dismisses.
 */
package com.d.jigsaw.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.util.clickSound

class MenuDialog: DialogFragment() {

    interface Callback {
        fun onMenuRemoveAds()
        fun onMenuRate()
        fun onMenuMoreApps()
        fun onMenuSaveToGallery()
        fun onMenuSetAsWallpaper()
        fun onMenuRestart()
    }

    /**
     * Assigned by create rather than kept in the arguments bundle; it must be set before any
     * button is tapped, because reading an unset lateinit property throws.
     */
    lateinit var callback: Callback

    /**
     * Defaults to true when there are no arguments, so a dialog built without create shows every
     * item.
     */
    private val isPuzzleMenu: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_PUZZLE_MENU) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_menu, container, false)
        // dialog already exists at this point, because DialogFragment creates it before
        // onCreateView, so only the inflated layout's own background is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The reduced menu keeps remove ads, rate, more apps and close.
        if (!isPuzzleMenu) {
            view.findViewById<View>(R.id.bMenuSetAsWallpaper).visibility = View.GONE
            view.findViewById<View>(R.id.bMenuSaveToGallery).visibility = View.GONE
            view.findViewById<View>(R.id.bMenuRestart).visibility = View.GONE
        }
        view.findViewById<View>(R.id.bMenuRemoveAds).setOnClickListener {
            clickSound("menuDialogDisableAds")
            // The callback runs before dismiss, so the host reacts while the dialog is still
            // attached.
            callback.onMenuRemoveAds()
            dismiss()
        }
        view.findViewById<View>(R.id.bMenuRate).setOnClickListener {
            clickSound("menuDialogRate")
            callback.onMenuRate()
            dismiss()
        }
        view.findViewById<View>(R.id.bMenuMoreApps).setOnClickListener {
            clickSound("menuDialogMoreApps")
            callback.onMenuMoreApps()
            dismiss()
        }
        view.findViewById<View>(R.id.bMenuSaveToGallery).setOnClickListener {
            clickSound("menuDialogSaveToGallery")
            callback.onMenuSaveToGallery()
            dismiss()
        }
        view.findViewById<View>(R.id.bMenuSetAsWallpaper).setOnClickListener {
            clickSound("menuDialogSetAsWallpaper")
            callback.onMenuSetAsWallpaper()
            dismiss()
        }
        view.findViewById<View>(R.id.bMenuRestart).setOnClickListener {
            clickSound("menuDialogRestart")
            callback.onMenuRestart()
            dismiss()
        }
        view.findViewById<View>(R.id.ibClose).setOnClickListener {
            clickSound("menuDialogClose")
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    companion object {
        private const val KEY_IS_PUZZLE_MENU = "KEY_IS_PUZZLE_MENU"

        /**
         * showImgItems is stored under KEY_IS_PUZZLE_MENU; passing false gives the reduced menu.
         */
        fun create(callback: Callback, showImgItems: Boolean = true): MenuDialog {
            val dialog = MenuDialog()
            val arguments = Bundle()
            arguments.putBoolean(KEY_IS_PUZZLE_MENU, showImgItems)
            dialog.arguments = arguments
            dialog.callback = callback
            return dialog
        }
    }
}
