/*
 * Runs stock searches through the shared `MobileService` and pushes each result list into a
 * `BehaviorSubject`. The subject starts with an empty list, so new subscribers receive a value at
 * once, and construction immediately fires one search.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.liqi.com.library.extension.empty

import com.github.kittinunf.result.success

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class SearchViewModel : BaseViewModel() {
    val searchResults: BehaviorSubject<List<SearchResultItem>> = BehaviorSubject.createDefault(
        listOf()
    )

    init {
        searchTargets(String().empty)
    }

    fun searchTargets(queryKey: String) {
        MobileService.getInstance().searchStockRequest(queryKey)
            .map { result ->
                var searchResult = listOf<SearchResultItem>()
                result.success {
                    searchResult = it
                }
                searchResult
            }
            .subscribe {
                searchResults.onNext(it)
            }
            .addTo(disposable)
    }
}
