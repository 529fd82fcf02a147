/*
 * Marks whether the search list shows history or results, with each mode carrying its title and
 * row layout ids as defaults. Code branches on the subtype with exhaustive when checks, so adding
 * a mode also requires a branch in SearchAdapter and SearchViewHolder.
 */
package com.privovio.cunstomgroup.recyclerview.search

import com.privovio.cunstomgroup.R

/**
 * 搜尋結果部分要顯示狀態
 */
sealed class Status {

    /**
     * 決定抬頭的 [R.layout]
     */
    abstract val titleHolderResource: Int

    /**
     * 決定內容的 [R.layout]
     */
    abstract val contentHolderResource: Int

    /**
     * 搜尋紀錄的狀態
     */
    internal class History(
        override val titleHolderResource: Int = R.layout.layout_search_history_title,
        private val holderResource: Int = R.layout.layout_search_history_holder
    ) : Status() {
        /**
         * Exposes the private holderResource, so the row layout is read only through this
         * property.
         */
        override val contentHolderResource: Int
            get() = holderResource
    }

    /**
     * 搜尋結果的狀態
     */
    internal class Search(
        override val titleHolderResource: Int = R.layout.layout_search_result_title,
        private val holderResource: Int = R.layout.layout_search_result_holder
    ) : Status() {
        override val contentHolderResource: Int
            get() = holderResource
    }

}
