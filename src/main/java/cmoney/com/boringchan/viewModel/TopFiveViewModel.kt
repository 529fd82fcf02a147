/*
 * Holds live quote and trade-detail state for the stock currently pushed by StockDetailService.
 * Each quote stores the stock key, parses reference prices, and fetches the latest 50 detail rows.
 * requestMoreDetail then pages back 20 rows at a time. It uses the smallest time code the server
 * has returned, which is kept in _timeCode. The time code 1 is treated as the end of history and
 * raises a toast flag instead of another request.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.service.StockDetailService
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cmoney.com.boringchan.repositories.TopFiveRepository
import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.DetailInfo
import com.privovio.backend2.realtimeaftermarket.service.api.getdealdetail.StockDealDetail
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.launch

class TopFiveViewModel(private val topFiveRepository: TopFiveRepository) : ViewModel() {

    /*避免實時資訊RxJava洩漏*/
    private val disposable = CompositeDisposable()

    private val _currentCommKey = MutableLiveData<String>()
    val currentCommKey: LiveData<String> = _currentCommKey

    private val _instantData = MutableLiveData<SymbolStockDetail>()
    val instantData: LiveData<SymbolStockDetail> = _instantData

    private val _detailInfoList = MutableLiveData<List<DetailInfo>>()
    val detailInfoList: LiveData<List<DetailInfo>> = _detailInfoList

    /**
     * 0 means no server time code has been recorded yet; see updateTimeCode.
     */
    private val _timeCode: MutableLiveData<Int?> = MutableLiveData(0)

    /*防止短時間重複請求資料*/
    private val _isProgressing: MutableLiveData<Boolean> = MutableLiveData(false)
    val isProgressing: LiveData<Boolean> = _isProgressing

    private val _isToasting: MutableLiveData<Boolean> = MutableLiveData(false)
    val isToasting: LiveData<Boolean> = _isToasting

    //RefPrice LimitUp LimitDown
    private val _refPrices: MutableLiveData<Triple<Double, Double, Double>?> = MutableLiveData()
    val refPrices: LiveData<Triple<Double, Double, Double>?> = _refPrices

    fun subscribeInstantData() {
        // Clearing first keeps repeated calls from stacking several listeners on the channel.
        disposable.clear()
        val instantDisposable =
            StockDetailService.instance.instantDataChannel.subscribe {
                _instantData.value = it
                // The nullable String equals returns false while no key is stored, so the first
                // quote always sets it.
                if (!_currentCommKey.value.equals(it.code)) {
                    _currentCommKey.value = it.code
                }
                val refPrice = it.refPrice?.toDoubleOrNull()?: -1.0
                val limitUp = it.limitUp?.toDoubleOrNull()?: -1.0
                val limitDown = it.limitDown?.toDoubleOrNull()?: -1.0
                _refPrices.value = Triple(refPrice,limitUp,limitDown)

                // A quote with a null code throws here. Every quote triggers a fresh fetch of the
                // newest 50 rows.
                getDealDetail(it.code!!, 50, 0)
            }

        instantDisposable.addTo(disposable)
    }


    /**
     * If no stock key has arrived yet, nothing is requested and isProgressing stays true.
     */
    fun requestMoreDetail() {
        _isProgressing.value = true

        _currentCommKey.value?.let { commKey ->
            val timeCode = _timeCode.value ?: 0

            // At time code 1 there is no older data to ask for, so only the toast flag is raised
            // and progress is reset.
            if (timeCode == 1) {
                _isToasting.value = true
                _isProgressing.value = false
                return
            } else {
                // Pages back from the oldest time code seen so far; 0 before any has been
                // recorded.
                getDealDetail(commKey, 20, (timeCode))
            }
        }
    }

    private fun getDealDetail(commKey: String, dataCount: Int, timeCode: Int) {
        viewModelScope.launch {
            val detail = topFiveRepository.getDealDetailData(
                commKey, dataCount, timeCode
            )

            // A response without dealInfoSet leaves the list, the time code and isProgressing
            // unchanged.
            if (detail.dealInfoSet != null) {
                // Replaces the list rather than appending, so the view receives only the latest
                // page.
                _detailInfoList.value = detail.dealInfoSet!!
                updateTimeCode(detail)
                _isProgressing.value = false
            }
        }
    }

    /**
     * 更新取得資料的計數器，用以判斷是否要再向後端要歷史資料
     */
    private fun updateTimeCode(stockDealDetail: StockDealDetail) {
        _timeCode.value?.let {
            val localTimeCode = it
            // A response without a time code leaves the stored one as it is.
            val serverTimeCode = stockDealDetail.timeCode ?: return@let
            Log.d("AdditionalInfo", "localTimeCode ${localTimeCode} dataTimeCode ${serverTimeCode}")

            // Only a smaller code is kept. For example, local 0 with server 830 stores 830, a
            // later 700 stores 700, and a later 900 is ignored.
            if (localTimeCode == 0 || serverTimeCode < localTimeCode) {
                _timeCode.value = serverTimeCode
            }
        }
    }

    /**
     * Stops the quote subscription; coroutines in viewModelScope are cancelled by the framework.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }
}
