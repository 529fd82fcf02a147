/*
 * Loads brokerages once from the repository into an in-memory set and publishes filtered lists and
 * the chosen brokerage as LiveData. `initBrokerages` must run before `searchTargets`, because
 * searches only filter the cached set; an earlier search yields an empty list.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cmoney.com.boringchan.model.api.BrokerageInfo
import cmoney.com.boringchan.repositories.DtnoRepository

import kotlinx.coroutines.launch

class SearchBrokerageViewModel(private val dtnoRepository: DtnoRepository) : ViewModel() {
    private val _searchResult = MutableLiveData<List<BrokerageInfo>>()
    val searchResult: LiveData<List<BrokerageInfo>> = _searchResult
    /**
     * Being a set, it drops duplicate entries from the repository while keeping insertion order
     * for the published lists.
     */
    private val _allBrokerages = mutableSetOf<BrokerageInfo>()

    private val _clickResult = MutableLiveData<BrokerageInfo>()
    val clickResult: LiveData<BrokerageInfo> = _clickResult

    fun initBrokerages() {
        viewModelScope.launch {
            // Only the first call fetches; later calls republish the cached list without another
            // repository request.
            if (_allBrokerages.isEmpty()) {
                _allBrokerages.addAll(dtnoRepository.getBrokerages())
            }
            _searchResult.value = _allBrokerages.toList()
        }
    }

    fun searchTargets(string: String) {
        // Each call replaces the whole result list, so observers always see the latest query's
        // matches.
        _searchResult.value = _allBrokerages.filter {
            // The query is used as literal text matched anywhere in code, codeIn2020 or
            // name. For example "12" matches code "9A12".
            val regex = Regex(Regex.escape(string))
            regex.containsMatchIn(it.code) ||
                    regex.containsMatchIn(it.codeIn2020) ||
                    regex.containsMatchIn(it.name)
        }.toList()
    }

    fun clickResult(brokerage: BrokerageInfo) {
        // Only stores the selection; observers of `clickResult` decide what to do with it.
        _clickResult.value = brokerage
    }
}
