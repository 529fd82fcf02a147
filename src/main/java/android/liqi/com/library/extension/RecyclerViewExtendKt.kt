/*
 * Adds spacing, dividers and an end-of-list callback to a RecyclerView. The two spacing helpers
 * register ItemDecorations whose getItemOffsets pads each item by its adapter position on every
 * layout pass. The divider helper sets a caller-supplied drawable on the stock
 * DividerItemDecoration. The scroll helper registers an OnScrollListener that checks the distance
 * to the end on each scroll event.
 */
package android.liqi.com.library.extension

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addVerticalSpacing(height: Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.adapter != null) {
                val position = parent.getChildAdapterPosition(view)
                // Every item except the last gets bottom space, so no gap follows the final item.
                if (position != parent.adapter!!.itemCount - 1) {
                    outRect.bottom = height
                }
            }
        }
    })
}

fun RecyclerView.addVerticalDivider(context: Context, drawable: Drawable, orientation: Int) {
    val divider = DividerItemDecoration(context, orientation)

    divider.setDrawable(drawable)
    addItemDecoration(divider)
}

fun RecyclerView.addGridSpacing(spanCount: Int, spacing: Int, includeEdge: Boolean, headerNum:Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Header rows are subtracted so that columns are counted from the first real item;
            // headers get negative positions and zero offsets.
            val position = parent.getChildAdapterPosition(view) - headerNum // item position
            if(position>=0){
                val column = position % spanCount // item column

                if (includeEdge) {
                    // With edges, e.g. spanCount 3 and spacing 30: the columns get left/right
                    // 30/10, 20/20 and 10/30. Each pair of neighbours then sums to 30, and every
                    // cell keeps equal width.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount

                    // Only the first row gets top space here; later rows are separated by the
                    // bottom space of the row above.
                    if (position < spanCount) { // top edge
                        outRect.top = spacing
                    }

                    outRect.bottom = spacing // item bottom
                } else {
                    // Without edges, with spanCount 3 and spacing 30, the columns get 0/20, 10/10
                    // and 20/0, so the outer edges stay flush and the inner gaps are 30.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (position >= spanCount) {
                        outRect.top = spacing // item top
                    }
                }
            }else{
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    })
}

fun RecyclerView.addScrollToEndListener(buffer: Int, listener: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager || layoutManager is GridLayoutManager) {
                val lastVisibleItemPosition = when {
                    // GridLayoutManager extends LinearLayoutManager, so grids also take this
                    // branch.
                    layoutManager is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    layoutManager is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    else -> RecyclerView.NO_POSITION
                }
                // RecyclerViewが初期化されていない場合はNO_POSITION
                if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                    return
                }
                val lastItem = when (layoutManager) {
                    is LinearLayoutManager -> layoutManager.itemCount
                    is GridLayoutManager -> layoutManager.itemCount
                    else -> lastVisibleItemPosition
                }
                // 「最下部からbuffer個以内のアイテム」まで来たらLISTENERをCALLBACK
                if (lastItem - lastVisibleItemPosition <= buffer) {
                    // Fires on every scroll callback while near the end, so it can run many times
                    // in a row.
                    listener()
                }
            }
        }
    })
}
