/*
 * Every registered list shares one scroll listener. When the user scrolls any list (non-zero dy),
 * its first visible row and that row's top offset are applied to every other list with
 * scrollToPositionWithOffset. Lists are only ever added, never removed, and the helper holds them
 * directly.
 */
package cmoney.com.boringchan.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the lists of a pick page's tabs on the same rows: when one list is scrolled, every other
 * registered list is moved to the same first row and offset, so switching tabs shows the same
 * symbols.
 */
class RecyclerViewSyncHelper {

    /**
     * A page whose child lists register themselves to be kept in step.
     */
    interface SyncScrollHelper {
        fun addViewToSync(recyclerView: RecyclerView)
    }

    val recyclerViews = ArrayList<RecyclerView>()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The lists moved by syncFrom report dy 0 after their layout, so they are not echoed
            // back.
            if (dy != 0) {
                syncFrom(recyclerView)
            }
        }
    }

    fun addRecyclerView(recyclerView: RecyclerView) {
        // A list that is already registered is ignored, so it never gets the listener twice.
        if (recyclerViews.contains(recyclerView)) return
        // A list added later starts on the rows the others show.
        val shown = recyclerViews.firstOrNull()
        recyclerViews.add(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
        shown?.let { syncFrom(it) }
    }

    /**
     * Scrolls every list back to its first row.
     */
    fun pushTop() {
        recyclerViews.forEach { it.scrollToPosition(0) }
    }

    private fun syncFrom(source: RecyclerView) {
        // Only LinearLayoutManager and its subclasses, GridLayoutManager included, are handled;
        // with any other layout manager nothing is synced.
        val layoutManager = source.layoutManager as? LinearLayoutManager ?: return
        val position = layoutManager.findFirstVisibleItemPosition()
        // NO_POSITION means the list is empty or not yet laid out.
        if (position == RecyclerView.NO_POSITION) return
        // The offset is the row's top relative to the padding, and it is negative when the row is
        // partly scrolled off. For example, a decorated top of 4 px under 20 px of padding gives
        // -16, and the other lists place the same row 16 px above their padding.
        val offset = layoutManager.findViewByPosition(position)
            ?.let { layoutManager.getDecoratedTop(it) - source.paddingTop } ?: 0
        recyclerViews.filter { it !== source }.forEach {
            (it.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
        }
    }
}
