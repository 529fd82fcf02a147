/*
 * Shows sticker images in a RecyclerView, one cell per URL string in the list it is given. Each
 * cell inflates the grid item layout, and Glide loads that cell's URL into its image view.
 * getStickerUrl maps a position back to its URL and returns an empty string for any position at or
 * past the end of the list.
 */
package cmoney.com.boringchan.view.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R

import com.bumptech.glide.Glide

class StickersAdapter(private val mData: ArrayList<String>) : RecyclerView.Adapter<StickersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.texture_grid_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.context).load(mData[position]).into(holder.stickersImageView)
    }

    fun getStickerUrl(position:Int): String {
        return if (position < mData.size) {
            mData[position]
        } else {
            ""
        }
    }

    class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val stickersImageView:ImageView = view.findViewById(R.id.stickers_imageView)
        /**
         * The context is kept here so onBindViewHolder can hand Glide a context without going back
         * to the parent view.
         */
        val context:Context = view.context
    }
}
