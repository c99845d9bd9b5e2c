/*
 * Asks whether to show a hint. Its one action button plays a sound, calls onShowHint and
 * dismisses. Close just dismisses. create() supplies the callback.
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

class ShowHintDialog : DialogFragment() {

    interface Callback {
        fun onShowHint()
    }

    /**
     * Must be assigned before any button is clicked; create() sets it.
     */
    lateinit var callback: Callback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_show_hint, container, false)
        // Clears the window background when shown as a dialog, so only the layout's own drawing is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.bShowHint).setOnClickListener {
            clickSound("showHintDialogShowHint")
            // Callback before dismiss, while the dialog is still attached.
            callback.onShowHint()
            dismiss()
        }
        view.findViewById<View>(R.id.ibClose).setOnClickListener {
            clickSound("showHintDialogClose")
            dismiss()
        }
    }

    companion object {
        /**
         * Sets the callback on this instance only, not in the fragment arguments.
         */
        fun create(callback: Callback): ShowHintDialog {
            val dialog = ShowHintDialog()
            dialog.callback = callback
            return dialog
        }
    }
}
