/*
 * setStickerData copies the URLs into the fragment's own list, and onCreateView builds a
 * four-column grid whose adapter shows that list. The callback is read at tap time, so calling
 * setStickerData again changes what a tap reports. Taps are found by a GestureDetector fed from an
 * item touch listener, instead of click listeners on the items.
 */
package cmoney.com.boringchan.view.chat

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * One page of the chat's sticker panel: the stickers of one folder in a grid. Tapping a sticker
 * hands its URL to the callback given with setStickerData.
 */
class StickersFragment : Fragment() {

    private val stickerUrls = ArrayList<String>()

    private var postStickerCallBack: ((imageUrl: String) -> Unit)? = null

    /**
     * The adapter is given stickerUrls itself, so these contents are what it shows. No adapter
     * notification is made here.
     */
    fun setStickerData(urls: ArrayList<String>, callback: ((imageUrl: String) -> Unit)?) {
        stickerUrls.clear()
        stickerUrls.addAll(urls)
        postStickerCallBack = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val stickersAdapter = StickersAdapter(stickerUrls)
        return RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = stickersAdapter
            val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true makes onTouchEvent report true only for the release of a single
                // tap, not for scrolls or long presses.
                override fun onSingleTapUp(e: MotionEvent): Boolean = true
            })
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    if (tapDetector.onTouchEvent(e)) {
                        // The child under the finger at release gives the adapter position; a
                        // touch between cells finds none.
                        val position = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildAdapterPosition(it) }
                        if (position != null && position != RecyclerView.NO_POSITION) {
                            postStickerCallBack?.invoke(stickersAdapter.getStickerUrl(position))
                        }
                    }
                    // Returning false never claims the touch, so the grid still scrolls normally.
                    return false
                }
            })
        }
    }
}
