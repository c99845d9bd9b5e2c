/*
 * A dialog listing difficulty levels, with a close button. Tapping a row plays a click sound,
 * passes that row's Difficulty to the callback and dismisses. Close only dismisses. create() wires
 * the callback.
 */
package com.d.jigsaw.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.d.jigsaw.R
import com.d.jigsaw.adapters.DifficultyAdapter
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.util.clickSound

class DifficultyDialog : DialogFragment() {

    interface Callback {
        fun onDifficultySelected(difficulty: Difficulty)
    }

    /**
     * Must be assigned before a level is chosen; create() sets it.
     */
    lateinit var callback: Callback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_difficulty, container, false)
        // Safe calls because dialog is null if the fragment is not shown as a dialog. The clear
        // window background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The rows come from DifficultyAdapter, built with the host activity, so the dialog must
        // be attached here.
        val adapter = DifficultyAdapter(requireActivity())
        val lvDifficulty = view.findViewById<ListView>(R.id.lvDifficulty)
        lvDifficulty.adapter = adapter
        lvDifficulty.setOnItemClickListener { _, _, position, _ ->
            clickSound("difficultyDialogLevel")
            // The position from the click maps straight to the adapter item, and getItem yields
            // the Difficulty handed back.
            callback.onDifficultySelected(adapter.getItem(position))
            dismiss()
        }
        view.findViewById<View>(R.id.ibClose).setOnClickListener {
            clickSound("difficultyDialogClose")
            dismiss()
        }
    }

    companion object {
        /**
         * Sets the callback on the new instance only. It is not in the arguments, so a copy the
         * system rebuilds has none.
         */
        fun create(callback: Callback): DifficultyDialog {
            val dialog = DifficultyDialog()
            dialog.callback = callback
            return dialog
        }
    }
}
