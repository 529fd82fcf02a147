/*
 * Builds the dialog's state from the shared group collection and adds the stock to the chosen
 * group when asked. Each emitted collection becomes one ViewData in a replaying subject. addTarget
 * later reads that subject to turn a list position into a group number.
 */
package cmoney.com.boringchan.view.group_stocks

import android.app.Application
import android.liqi.com.library.cmoney.client.model.CustomTargets

import androidx.lifecycle.AndroidViewModel

import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.service.AnalyticService
import android.liqi.com.library.finance.service.SymbolService

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class AddingCustomItemViewModel(private val docNo : Int?, private val stockId: String?, application: Application) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()
    val data = BehaviorSubject.create<ViewData>()

    data class ViewData(val title: String = "", val selectedPosition: Int? = null, val groupInfo: List<CustomTargets> = emptyList())

    init {
        GroupStockService.instance
            .groupInfoCollection
            .subscribe { gp ->
                stockId?.let {
                    val title = String.format(application.getString(R.string.format_adding_group_stock_title), SymbolService.getSymbol(it)?.name ?: "", it)
                    // Preselect the group matching docNo, otherwise the first one
                    data.onNext(ViewData(title,
                        0.takeIf { gp.indexOfFirst { it.docNo == docNo } < 0 } ?: gp.indexOfFirst {
                            it.docNo == docNo
                        }, gp.toList()))
                }
            }.addTo(disposables)
    }

    fun addTarget(selectedPosition: Int?) {
        // Does nothing when the stock id or the position is null, or when the position falls
        // outside the last emitted list.
        stockId?.let { stockId ->
            selectedPosition?.let { index ->
                data.value?.groupInfo?.getOrNull(index)?.docNo?.let {
                    GroupStockService.instance.addingSingleTargetToTargetGroup(stockId, it)
                    AnalyticService.addGroupStockItem(stockId)
                }
            }
        }
    }

    override fun onCleared() {
        // Ends the subscription to the shared service instance, so it no longer pushes updates
        // into this view model.
        disposables.clear()
        super.onCleared()
    }
}
