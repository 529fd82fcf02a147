/*
 * Builds the review popup. It inflates the layout, puts a ReviewPictureAdapter in a vertical
 * RecyclerView, and wraps the view in a ReviewPicturePopupWindow that gets the same callback.
 * setData and getDataRelay reach the adapter by casting recyclerView.adapter, so they rely on
 * initView having set it. showAt and close check isShowing before acting.
 */
package cmoney.com.boringchan.view.stock_detail.editImage

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R

class ReviewPictureWindowManager(context: Context, private val notifyTextChange: (Boolean) -> Unit) {
    private val popupWindowView: View
    private val recyclerView: RecyclerView
    private val popupWindow: ReviewPicturePopupWindow

    init {
        popupWindowView = LayoutInflater.from(context).inflate(R.layout.popupwindow_review_picture, null, false)
        recyclerView = popupWindowView.findViewById(R.id.review_picture_window_recyclerView)

        popupWindow = ReviewPicturePopupWindow(context, notifyTextChange).apply {
            contentView = popupWindowView
        }

        // Runs last, because it uses recyclerView and popupWindowView, which are assigned above.
        initView()
    }

    private fun initView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = ReviewPictureAdapter()

        popupWindowView.findViewById<ImageView>(R.id.review_picture_close_imageView).setOnClickListener {
            close()
        }
    }

    /**
     * The adapter moves to Main itself, so this can be called from any coroutine context.
     */
    suspend fun setData(list: List<ImageInfo>) {
        (recyclerView.adapter as ReviewPictureAdapter).updateData(list)
    }

    fun getDataRelay() = (recyclerView.adapter as ReviewPictureAdapter).mDataBehaviorRelay

    fun showAt(anchorView: View) {
        if (popupWindow.isShowing) return
        // The popup's showAsDropDown also calls the callback with true, so each show sends true
        // twice.
        notifyTextChange(true)
        // Posting delays the show until the anchor's queued layout work has run.
        anchorView.post {
            popupWindow.showAsDropDown(anchorView, 0, 0, Gravity.BOTTOM)
        }
    }

    fun close() {
        // dismiss goes through the popup's override, which sends false and logs the cancel event.
        if (popupWindow.isShowing) popupWindow.dismiss()
    }

    companion object {
        fun newInstance(context: Context, notifyTextChange: (Boolean) -> Unit): ReviewPictureWindowManager = ReviewPictureWindowManager(context, notifyTextChange)
    }
}
