/*
 * Shows saved images in a RecyclerView list and keeps the current list in a BehaviorSubject, which
 * the adapter reads from and outside code can subscribe to. updateData replaces the list on the
 * main thread, and clearData empties it. Each row shows the file name, loads the image with Glide,
 * and sets click handlers to open, delete or share the image. A confirmed delete removes the file
 * through UriManager, publishes a copy of the list without that item, and redraws every row.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.UriManager

import com.bumptech.glide.Glide

import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReviewPictureAdapter() : RecyclerView.Adapter<ReviewPictureAdapter.PreviewPictureViewHolder>() {

    /**
     * Holds the only copy of the rows: getItemCount and onBindViewHolder read its latest value.
     * Because it is public, subscribers see every replacement, including the ones made by deletes.
     */
    val mDataBehaviorRelay = BehaviorSubject.create<List<ImageInfo>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewPictureViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.listitem_review_picture, parent, false)
        return PreviewPictureViewHolder(viewHolder)
    }

    /**
     * Before the first onNext the value is null, so the list shows no rows.
     */
    override fun getItemCount() = mDataBehaviorRelay.value?.size ?: 0

    override fun onBindViewHolder(holder: PreviewPictureViewHolder, position: Int) {
        // Returns without binding if no list has been emitted yet or the list is empty.
        val dataList = mDataBehaviorRelay.value ?: return
        if (dataList.isEmpty()) return
        holder.bindRowData(dataList[position])
    }

    /**
     * Switches to Main because notifyDataSetChanged must run on the UI thread. toMutableList
     * stores a copy, so later changes to the caller's list do not reach the adapter.
     */
    suspend fun updateData(newData: List<ImageInfo>) {
        withContext(Dispatchers.Main) {
            mDataBehaviorRelay.onNext(newData.toMutableList())
            notifyDataSetChanged()
        }
    }

    /**
     * Not suspend and does not switch threads, so callers must already be on the main thread.
     */
    fun clearData() {
        mDataBehaviorRelay.onNext(mutableListOf())
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class PreviewPictureViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)

        /**
         * Handlers are set again on every bind, so when a view is recycled its closures capture
         * the new row's imageInfo.
         */
        fun bindRowData(imageInfo: ImageInfo) {
            with(itemView) {
                this.findViewById<TextView>(R.id.picture_title_textView).text = imageInfo.fileName

                Glide.with(this@PreviewPictureViewHolder.itemView).load(imageInfo.uri).into(this.findViewById<ImageView>(R.id.edited_picture_imageView))
                this.setOnClickListener {
                    AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW_CLICK)
                    val intent = ReviewImageActivity.createIntent(it.context, imageInfo)
                    this.context.startActivity(intent)
                }

                findViewById<TextView>(R.id.picture_delete_textView).setOnClickListener {
                    AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW_DELETE)
                    // Reuses the back-pressed dialog layout and replaces its title and button
                    // labels for the delete prompt.
                    val reviewPictureDialog = Dialog(this.context, R.style.on_save_dialog_style)
                    val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_on_back_pressed_dialog, null)
                    reviewPictureDialog.setContentView(view)
                    val dialogTitle = reviewPictureDialog.findViewById<TextView>(R.id.on_back_pressed_sub_title_textView)
                    dialogTitle.text = "是否刪除線圖？\n${imageInfo.fileName}"
                    val confirmText = reviewPictureDialog.findViewById<TextView>(R.id.on_back_pressed_confirm_textView)
                    confirmText.text = "確定"
                    val cancelText = reviewPictureDialog.findViewById<TextView>(R.id.on_back_pressed_cancel_textView)
                    cancelText.text = "取消"

                    view.findViewById<TextView>(R.id.on_back_pressed_confirm_textView).setOnClickListener {
                        // The file is deleted before the list is updated. notifyDataSetChanged
                        // below runs even if the relay held no list.
                        UriManager.deleteFileByUri(imageInfo.uri, this.context)
                        // Edits a copy, then emits it. remove drops the first element equal to
                        // imageInfo; if none matches, the same contents are emitted again.
                        mDataBehaviorRelay.value?.toMutableList()?.let { dataList ->
                            dataList.remove(imageInfo)
                            mDataBehaviorRelay.onNext(dataList)
                        }
                        notifyDataSetChanged()
                        reviewPictureDialog.dismiss()
                    }

                    view.findViewById<TextView>(R.id.on_back_pressed_cancel_textView).setOnClickListener {
                        reviewPictureDialog.dismiss()
                    }

                    // Back or an outside tap closes the dialog without deleting.
                    reviewPictureDialog.setCancelable(true)
                    reviewPictureDialog.show()
                }

                findViewById<TextView>(R.id.picture_share_textView).setOnClickListener {
                    AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.REVIEW_SHARE)
                    val shareUri = imageInfo.uri
                    val intent = Intent(Intent.ACTION_SEND)
                    // The image URI is passed as the stream extra with a wildcard image type, and
                    // the chooser lets the user pick the app to share to.
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri)
                    intent.type = "image/*"
                    this.context.startActivity(Intent.createChooser(intent, "將圖片分享至"))
                }
            }
        }
    }

}
