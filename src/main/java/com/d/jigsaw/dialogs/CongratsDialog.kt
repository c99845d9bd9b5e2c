/*
 * A dialog with a see-through window offering rate, more-apps and close buttons. Each button first
 * plays its own click sound. Rate and more-apps then call the callback and dismiss; close only
 * dismisses. create() is where the callback gets wired.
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

class CongratsDialog : DialogFragment() {

    interface Callback {
        fun onRate()
        fun onMoreApps()
    }

    /**
     * Must be assigned before any button is clicked; create() sets it.
     */
    lateinit var callback: Callback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_congrats, container, false)
        // dialog is null when the fragment is not shown as a dialog, hence the safe calls. The
        // transparent window lets the layout's own background shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.bRate).setOnClickListener {
            clickSound("congratsDialogRate")
            // The callback runs before dismiss, while the dialog is still attached.
            callback.onRate()
            dismiss()
        }
        view.findViewById<View>(R.id.bMoreApps).setOnClickListener {
            clickSound("congratsDialogMoreApps")
            callback.onMoreApps()
            dismiss()
        }
        view.findViewById<View>(R.id.ibClose).setOnClickListener {
            clickSound("congratsDialogClose")
            dismiss()
        }
    }

    companion object {
        /**
         * The callback is kept in a field, not in the fragment arguments, so only an instance
         * built here has it set.
         */
        fun create(callback: Callback): CongratsDialog {
            val dialog = CongratsDialog()
            dialog.callback = callback
            return dialog
        }
    }
}
