/*
 * Supplies a fixed two-row list built from drawable and string resource ids. The first row is the
 * puzzles entry and the second is a more-apps entry. getView reuses a recycled row and its tagged
 * ViewHolder, then binds the icon and the title. It shows the ad label on every row whose action
 * is not Puzzles.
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

class AppsAdapter(activity: Activity) : BaseAdapter() {

    private val inflater = LayoutInflater.from(activity)
    /**
     * This order fixes the positions: 0 is Puzzles and 1 is MoreApps, and getItemId returns that
     * position.
     */
    private val apps = listOf(
            AppData(R.drawable.cover, R.string.app_name, R.string.view_puzzles,
                    AppAction.Puzzles),
            AppData(R.drawable.more_pic, R.string.more_apps_title,
                    R.string.more_apps_subtitle, AppAction.MoreApps)
    )

    override fun getCount(): Int = apps.size

    override fun getItem(position: Int): AppData = apps[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        var holder: ViewHolder

        // A null convertView means no row can be recycled. The row is inflated with attachToRoot
        // false so the parent list adds it, and the lookups are cached in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_app, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        val item = getItem(position)
        holder.ivIcon.setImageResource(item.iconResId)
        holder.tvTitle.setText(item.titleResId)

        // Both branches set the visibility because a recycled row may still carry the other state.
        when (item.action) {
            AppAction.Puzzles -> {
                holder.tvAd.visibility = View.GONE
            }
            else -> {
                holder.tvAd.visibility = View.VISIBLE
            }
        }

        return view!!
    }

    /**
     * Holds the findViewById results so that binding a recycled row skips the lookups.
     */
    inner class ViewHolder(v: View) {
        val ivIcon: ImageView = v.findViewById(R.id.ivIcon)
        val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        val tvAd: TextView = v.findViewById(R.id.tvAd)
    }
}
