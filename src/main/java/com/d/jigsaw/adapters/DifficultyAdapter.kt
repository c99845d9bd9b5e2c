/*
 * Lists every Difficulty constant in declaration order, each row with a radio icon and a name.
 * getView recycles rows through a tagged ViewHolder. Its radio is on only for the row whose
 * position equals the ordinal of the difficulty saved in prefs, so each redraw shows the current
 * setting.
 */
package com.d.jigsaw.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.d.jigsaw.R
import com.d.jigsaw.app.Difficulty
import com.d.jigsaw.app.JigsawApp

class DifficultyAdapter(activity: Activity) : BaseAdapter() {

    /**
     * The array index equals each constant's ordinal, which the comparison in getView relies on.
     */
    private val items = Difficulty.values()
    private val inflater = LayoutInflater.from(activity)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Difficulty = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: ViewHolder

        if (view == null) {
            view = inflater.inflate(R.layout.item_difficulty, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        val item = getItem(position)

        // If the saved difficulty has ordinal 2, only row 2 gets radio_on. Both branches set the
        // image so that a recycled row never keeps a stale selection.
        if (position == JigsawApp.prefs.difficulty.ordinal) {
            holder.ivRadio.setImageResource(R.drawable.radio_on)
        } else {
            holder.ivRadio.setImageResource(R.drawable.radio_off)
        }

        holder.tvName.setText(item.nameResId)
        return view!!
    }

    inner class ViewHolder(v: View) {
        val ivRadio: ImageView = v.findViewById(R.id.ivRadio)
        val tvName: TextView = v.findViewById(R.id.tvRadio)
    }
}
