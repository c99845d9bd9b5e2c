/*
 * Base adapter for gallery lists of AssetPreview items, where other row types may be mixed in.
 * Subclasses map an adapter position to a preview index through getItemPosition. getItem and the
 * lock and solved checks both go through that mapping, while getItemWithIndex reads the list by
 * raw index. setPreviews replaces the list and notifies the view. getItemView inflates or recycles
 * item_gallery rows, clears the old bitmap and asks the activity's model to set the preview. It
 * then shows a lock with the unlock price, a solved mark, or neither.
 */
package com.d.jigsaw.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.d.jigsaw.R
import com.d.jigsaw.activities.MainActivity
import com.d.jigsaw.app.COINS_PRICE_FOR_UNLOCKING_PUZZLE
import com.d.jigsaw.app.JigsawApp
import com.d.jigsaw.util.AssetPreview

abstract class BaseGalleryAdapter(protected val mainActivity: MainActivity) :
        BaseAdapter() {

    /**
     * These values are returned as view types, which the list requires to lie in 0 until VT_COUNT.
     */
    companion object {
        // Image view type
        internal val VT_IMG = 0
        // Ad view type
        const val VT_AD = 1
        // Total count view types
        const val VT_COUNT = 2
    }

    protected val inflater: LayoutInflater = LayoutInflater.from(mainActivity)
    protected val previews = mutableListOf<AssetPreview>()

    override fun getViewTypeCount(): Int = VT_COUNT

    /**
     * Counts previews only, so at this level each row is one preview.
     */
    override fun getCount(): Int = previews.size

    /**
     * Maps an adapter row to an index into previews; with an identity mapping, row 3 reads
     * previews[3].
     */
    protected abstract fun getItemPosition(position: Int): Int

    override fun getItem(adapterPosition: Int): AssetPreview =
            previews[getItemPosition(adapterPosition)]

    /**
     * Bypasses getItemPosition, for callers that already hold a preview index rather than a row.
     */
    fun getItemWithIndex(index: Int): AssetPreview = previews[index]

    override fun getItemId(position: Int): Long = position.toLong()

    open fun setPreviews(images: List<AssetPreview>) {
        previews.clear()
        if (!images.isEmpty())
            previews.addAll(images)
        // Notifying after the swap makes the list redraw with the new count.
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            getItemView(position, convertView, parent)

    protected fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.item_gallery, parent, false)
            view.tag = ViewHolder(view)
        }

        val holder = view!!.tag as ViewHolder
        val preview = getItem(position)
        // Cleared before the model is asked for the bitmap, so a recycled row does not keep the
        // previous preview's image.
        holder.ivPreview.setImageBitmap(null)
        mainActivity.model.setPreviewBitmapTo(preview, holder.ivPreview)

        // The lock is checked first, so a locked image never shows the solved mark. Both prefs
        // lookups are keyed by the preview index, not the adapter row.
        if (JigsawApp.prefs.isImageLocked(getItemPosition(position))) {
            holder.bLock.visibility = View.VISIBLE
            holder.tvUnlockPrice.text = COINS_PRICE_FOR_UNLOCKING_PUZZLE.toString()
            holder.ivSolved.visibility = View.GONE
        } else if (JigsawApp.prefs.isImageSolved(getItemPosition(position))) {
            holder.bLock.visibility = View.GONE
            holder.ivSolved.visibility = View.VISIBLE
        } else {
            holder.bLock.visibility = View.GONE
            holder.ivSolved.visibility = View.GONE
        }

        return view
    }

    /**
     * Caches the row's child views so that binding on recycle skips findViewById.
     */
    inner class ViewHolder(v: View) {
        val ivPreview: ImageView = v.findViewById(R.id.ivPreview)
        val bLock: FrameLayout = v.findViewById(R.id.bLock)
        val ivSolved: ImageView = v.findViewById(R.id.ivSolved)
        val tvUnlockPrice: TextView = v.findViewById(R.id.tvUnlockPrice)
    }
}
