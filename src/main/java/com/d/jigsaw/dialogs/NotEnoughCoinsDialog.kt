/*
 * Offers two ways out when coins run short: buy infinite coins or earn coins. Close is also
 * offered. Each button plays a click sound. The two offers then call the matching callback method
 * and dismiss; close only dismisses. create() attaches the callback.
 */
package com.d.jigsaw.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.util.clickSound

class NotEnoughCoinsDialog : DialogFragment() {

    interface Callback {
        fun onBuyInfiniteCoins()
        fun onEarnCoins()
    }

    /**
     * Must be assigned before any button is clicked; create() sets it.
     */
    lateinit var callback: Callback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_not_enough_coins, container, false)
        // The clear window background, set only if a dialog exists, lets the layout draw its own
        // frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback acts first and the dialog is dismissed after, so the callback runs while
        // the dialog is still attached.
        view.findViewById<View>(R.id.bBuyInfiniteCoins).setOnClickListener {
            clickSound("notEnoughCoinsDialogBuyInfiniteCoins")
            callback.onBuyInfiniteCoins()
            dismiss()
        }
        // Same order as the buy button: sound, callback, then dismiss.
        view.findViewById<View>(R.id.bEarnCoins).setOnClickListener {
            clickSound("notEnoughCoinsDialogEarnCoins")
            callback.onEarnCoins()
            dismiss()
        }
        view.findViewById<View>(R.id.ibClose).setOnClickListener {
            clickSound("notEnoughCoinsDialogClose")
            dismiss()
        }
    }

    companion object {
        /**
         * The callback is stored in a field, so only instances built here have it.
         */
        fun create(callback: Callback): NotEnoughCoinsDialog {
            val dialog = NotEnoughCoinsDialog()
            dialog.callback = callback
            return dialog
        }
    }
}
