/*
 * Builds analytics events for the stock search page. Every instance has the fixed event name
 * SearchStockPage and a single action parameter, which a companion factory method picks. The
 * constructor sets that parameter and writes a debug log line, so each factory call both creates
 * an event and logs it.
 */
package com.privovio.cunstomgroup.logevent.search

import android.util.Log

import com.privovio.android_analytics.Event

internal class Search(action: String) : Event() {
    companion object {
        private const val eventName = "SearchStockPage"
        private const val actionParameter = "action"

        private const val PAGE_IN = "page_in"
        private const val CLICK_POPULAR_STOCK = "click_popular_stock"
        private const val CLICK_HISTORY_STOCK = "click_history_stock"
        private const val CLICK_SEARCH_STOCK = "click_search_stock"
        /**
         * The constant name says clear history, but the value sent is click_trash_can, and callers
         * reach it through clickClearHistory().
         */
        private const val CLICK_CLEAR_HISTORY = "click_trash_can"
        private const val CLICK_ADD_STOCK_SEARCH = "click_add_stock_from_search"
        private const val CLICK_ADD_STOCK_HISTORY = "click_add_stock_from_history"
        private const val ADD_STOCK_SUCCESS_SEARCH = "add_stock_success_from_search"
        private const val ADD_STOCK_SUCCESS_HISTORY = "add_stock_success_from_history"

        fun pageIn() = Search(PAGE_IN)

        fun clickPopularStock() = Search(CLICK_POPULAR_STOCK)

        fun clickHistoryStock() = Search(CLICK_HISTORY_STOCK)

        fun clickSearchStock() = Search(CLICK_SEARCH_STOCK)

        fun clickClearHistory() = Search(CLICK_CLEAR_HISTORY)

        fun clickAddStockFromSearch() = Search(CLICK_ADD_STOCK_SEARCH)

        fun clickAddStockFromHistory() = Search(CLICK_ADD_STOCK_HISTORY)

        fun addStockSuccessFromSearch() = Search(ADD_STOCK_SUCCESS_SEARCH)

        fun addStockSuccessFromHistory() = Search(ADD_STOCK_SUCCESS_HISTORY)

    }

    /**
     * This runs on every factory call. Action is the only parameter set here, so the logged text
     * shows one pair, for example action: page_in.
     */
    init {
        setParameters(actionParameter to action)

        Log.d("Flurry", toString())
    }

    override fun toString(): String {
        val sb = StringBuilder()
        for ((key, value) in parameters) {
            sb.append("$key: $value")
        }
        // For pageIn() this gives the class name, SearchStockPage, and action: page_in.
        return "${javaClass.name} 事件: ${name} 參數: $sb"
    }

    /**
     * Every action shares this name, so events differ only by their action parameter.
     */
    override fun getName(): String {
        return eventName
    }
}
