/*
 * Tracks the user's groups from GroupStockService and exposes the symbols of the selected group.
 * Selection is stored as a group docNo in a relay; a docNo other than -1 switches to that group's
 * observable, and its item codes are mapped to BoringChanSymbol objects and pushed to
 * itemsSubject. currentGroups mirrors the latest group list so indexes can be resolved.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.CustomTargets

import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.GroupStockService
import android.liqi.com.library.finance.service.SymbolService

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo

class ChooseMonitorFromGroupStocksViewModel : BaseViewModel() {
    val groupStocksSubject: BehaviorRelay<java.util.ArrayList<CustomTargets>> by lazy {
        GroupStockService.instance.groupInfoCollection
    }
    val itemsSubject = BehaviorRelay.createDefault(arrayListOf<BoringChanSymbol>())
    private var currentSelectGroupID = BehaviorRelay.createDefault(-1)
    private var currentSelectGroup: CustomTargets? = null
    private var currentGroups = arrayListOf<CustomTargets>()
    /**
     * Finds the selected group by docNo in the latest list; returns 0 when nothing is selected or
     * the group is gone.
     */
    fun getCurrentSelectIndex(): Int = currentSelectGroup?.let { selectGroup ->
        var index = currentGroups.indexOfFirst {
            it.docNo == selectGroup.docNo
        }
        if (index == -1) {
            index = 0
        }
        index
    } ?: 0

    fun selectGroupIndex(index: Int) {
        // An out-of-range index is ignored; with an empty group list selectCurrentGroup therefore
        // does nothing.
        if (index >= currentGroups.size) {
            return
        }

        currentGroups[index].let {
            currentSelectGroup = it
            // Emitting the docNo starts the lookup chain set up in init.
            currentSelectGroupID.accept(it.docNo)
        }
    }

    fun selectCurrentGroup() {
        selectGroupIndex(getCurrentSelectIndex())
    }


    /**
     * 加載初始資料
     */
    fun loadInitData() {
        BoringChanService.getInstance().loadInitData()
    }

    init {
        groupStocksSubject.subscribe {
            currentGroups = it
        }.addTo(disposable)

        currentSelectGroupID.filter {
            // -1 is the initial default, so nothing is loaded until a group is chosen.
            it != -1
        }.flatMap {
            GroupStockService.instance.getObservableGroup(it)
        }.subscribe {
            it?.let {
                itemsSubject.accept(arrayListOf<BoringChanSymbol>().apply {
                    // Codes whose symbol lookup is not a BoringChanSymbol are dropped; a null
                    // group emits nothing.
                    addAll(it.itemList.mapNotNull { item ->
                        (SymbolService.getSymbol(item) as? BoringChanSymbol)
                    })
                })
            }
        }.addTo(disposable)
    }
}
