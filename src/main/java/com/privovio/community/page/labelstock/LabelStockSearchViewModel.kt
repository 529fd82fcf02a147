/*
 * Loads every stock tag once, keeps them in stockTags, and filters them in memory by the latest
 * query. Both a new load and a new query go through show, so the shown list always matches the
 * current tags and query. A load failure goes out as a one-shot error, and the previous list stays
 * on screen.
 */
package com.privovio.community.page.labelstock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.di.COMMUNITY_LABEL_STOCK_SEARCH_REPOSITORY
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.model.labelstock.LabelStockRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import java.util.Calendar
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Searching the stocks to tag, by code or name.
 */
class LabelStockSearchViewModel : ViewModel(), KoinComponent {
    private val repository: LabelStockRepository = get(COMMUNITY_LABEL_STOCK_SEARCH_REPOSITORY)
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    private var stockTags: List<StockTag> = emptyList()
    private var query: String = ""

    private val _showStockTags = MutableLiveData<List<StockTag>>()
    val showStockTags: LiveData<List<StockTag>> = _showStockTags

    private val _error = eventMutableLiveDataOf<Throwable>()
    val error: Event<Throwable> = _error

    fun fetchStockTags() {
        viewModelScope.launch {
            // The current calendar and the member built from preferences are passed along; the
            // repository decides how they shape the request.
            repository.fetchStockTags(Calendar.getInstance(), User.Builder().build(sharedPreferences))
                .onSuccess {
                    stockTags = it
                    show()
                }
                .onFailure { _error.value = it }
        }
    }

    /** Shows the stocks whose code or name holds [text]; all of them for none. */
    fun searchStockTag(text: CharSequence?) {
        // Null or blank text becomes an empty query, which shows every tag. Surrounding spaces are
        // dropped, so " 23 " searches for 23.
        query = text?.toString()?.trim().orEmpty()
        show()
    }

    private fun show() {
        // Matching ignores case and looks anywhere in the code or the name. For example, the query
        // ab finds both a stock named Abc and one whose code contains AB.
        _showStockTags.value = if (query.isEmpty()) stockTags
        else stockTags.filter { it.stockKey.contains(query, true) || it.stockName.contains(query, true) }
    }
}
