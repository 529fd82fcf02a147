/*
 * Shows SearchEntry rows in a RecyclerView either as history or as search results, depending on
 * the current Status. onHistory and onResultChange switch the mode and replace the rows. The
 * mode's layout id then becomes the view type used to inflate each row, and the mode is passed to
 * SearchViewHolder when binding. The constructor's list is cleared and refilled in place, so the
 * caller's list changes as well.
 */
package com.privovio.cunstomgroup.recyclerview.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle

/**
 * 搜尋結果和紀錄
 */
internal class SearchAdapter(
    private val resultList: MutableList<SearchEntry>,
    private val clickListener: IClickSearchEntry,
    private val styleSetting: SearchViewStyle
) : RecyclerView.Adapter<SearchViewHolder>() {

    /**
     * Starts as History, so rows added before any call are bound with the history layout.
     */
    private var status: Status = Status.History()

    /**
     * The view type is the layout resource id itself. For example, every row in History mode gets
     * R.layout.layout_search_history_holder, which onCreateViewHolder inflates directly, so
     * holders are recycled only among rows with the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (status) {
            is Status.Search -> {
                getStatusViewType(status)
            }
            is Status.History -> {
                getStatusViewType(status)
            }
        }
    }

    private fun getStatusViewType(status: Status): Int {
        return status.contentHolderResource
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val holderView = LayoutInflater.from(parent.context).inflate(
            viewType,
            parent,
            false
        )
        return SearchViewHolder(holderView, clickListener)
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        when (status) {
            is Status.History -> {
                holder.onBindContent(position, status, resultList[position], styleSetting)
            }
            is Status.Search -> {
                holder.onBindContent(position, status, resultList[position], styleSetting)
            }
        }
    }

    /**
     * A new Search is created only when the mode changes. notifyDataSetChanged then rebinds every
     * row, and because the view type follows the mode, rows get holders inflated from the matching
     * layout.
     */
    fun onResultChange(result: List<SearchEntry>) {
        if (status !is Status.Search) {
            status = Status.Search()
        }
        resultList.clear()
        resultList.addAll(result)
        this.notifyDataSetChanged()
    }

    /**
     * Mirrors onResultChange, but for history rows and the history layout.
     */
    fun onHistory(history: List<SearchEntry>) {
        if (status !is Status.History) {
            status = Status.History()
        }
        resultList.clear()
        resultList.addAll(history)
        this.notifyDataSetChanged()
    }

}
