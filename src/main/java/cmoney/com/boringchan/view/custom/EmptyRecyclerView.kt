/*
 * Swaps visibility between this list and a separate empty view, showing the empty view only when
 * the adapter reports zero items.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var mEmptyView: View? = null

    /**
     * This does not refresh the views, so call it before setAdapter, or nothing toggles until the
     * next onChanged.
     */
    fun setEmptyView(view: View) {
        mEmptyView = view
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        emptyObserver.onChanged()
    }

    /**
     * Only onChanged is overridden, so the toggle runs on setAdapter and notifyDataSetChanged, not
     * on range notices such as notifyItemRangeInserted.
     */
    private val emptyObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            adapter?.apply {
                if (mEmptyView != null) {
                    if (itemCount == 0) {
                        mEmptyView!!.visibility = View.VISIBLE
                        this@EmptyRecyclerView.visibility = View.GONE
                    } else {
                        this@EmptyRecyclerView.visibility = View.VISIBLE
                        mEmptyView!!.visibility = View.GONE
                    }
                }
            }
        }
    }
}
