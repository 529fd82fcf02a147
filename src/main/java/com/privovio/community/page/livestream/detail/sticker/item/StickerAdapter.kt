/*
 * Shows stickers as square images of a fixed size, loaded by Glide, with ListAdapter diffing the
 * lists. A tap reports its position and sticker to the one listener set through setOnItemClick;
 * until a listener is set, taps do nothing.
 */
package com.privovio.community.page.livestream.detail.sticker.item

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.privovio.community.R
import com.privovio.community.variable.livestream.ShowSticker

/**
 * The stickers of a page, each an image that sends itself when tapped.
 */
class StickerAdapter(private val glide: RequestManager) :
    ListAdapter<ShowSticker, StickerAdapter.Holder>(object : DiffUtil.ItemCallback<ShowSticker>() {
        /**
         * A sticker is the same item when its url matches; a new url is treated as a different
         * row.
         */
        override fun areItemsTheSame(oldItem: ShowSticker, newItem: ShowSticker) = oldItem.url == newItem.url
        override fun areContentsTheSame(oldItem: ShowSticker, newItem: ShowSticker) = oldItem == newItem
    }) {

    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    private var onItemClick: ((Int, ShowSticker) -> Unit)? = null

    fun setOnItemClick(listener: (position: Int, item: ShowSticker) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Width and height both come from one dimension, so every cell is square.
        val size = parent.resources.getDimensionPixelSize(R.dimen.community_sticker_size)
        return Holder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // The placeholder shows while the image loads. Because into targets this view, a reused
        // view drops the load left over from its previous item.
        glide.load(item.url).placeholder(R.drawable.community_ic_sticker_placeholder).into(holder.imageView)
        // adapterPosition is read at tap time, so it reflects moves since binding. It can be
        // RecyclerView.NO_POSITION while the row is being removed.
        holder.imageView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition, item) }
    }
}
