/*
 * Drives a stock detail screen that lets the user step up and down through a list of ids. Every
 * change to a single mutable MainState is republished through its BehaviorRelay. Choosing an id,
 * through setInitialValue or the prev/next methods, pushes it into relayCurrentTargetId. The init
 * pipelines then reconnect the tick stream for that id, fill the state from its symbol, and set
 * the monitor and stock-group flags. setInitialValue must run first, since until then no id is
 * emitted and the id list is empty.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.extension.toDecimalFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.network.SimpleTickService
import cmoney.com.boringchan.utility.MathUtils
import cmoney.com.boringchan.utils.Enums
import android.liqi.com.library.finance.service.SymbolService
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo

class StockDetailViewModel : BaseViewModel() {
    /**
     * Fields are changed in place and the relay emits this same instance each time, so subscribers
     * read current values rather than snapshots.
     */
    class MainState {
        var title: String = ""
        var isLoading: Boolean = false
        var targetId: String = ""
        var isUpArrowEnable: Boolean = false
        var isDownArrowEnable: Boolean = false
        var price: String = ""
        var ratioUpDownState: Enums.RatioUpDownState = Enums.RatioUpDownState.UNCHANGED
        var ratioUpDownTitle: String = ""
        var stockId: String = ""
        var stockName: String = ""
        var isInMonitor: Boolean = false
        var isInStockGroup : Boolean = false
        var shouldTrySparkle = false
        /**
         * Seeded with this instance during construction, so a new subscriber gets the state at
         * once, before any update call.
         */
        val relayMainState = BehaviorRelay.createDefault(this)

        /**
         * Applies the changes first and then emits, so observers never see a half-applied update.
         */
        fun update(action: MainState.() -> Unit) {
            action(this)
            relayMainState.accept(this)
        }
    }
    
    companion object {
        enum class TypeFrom {
            NORMAL,
            SEARCH
        }
    }

    // Copies the symbol's quote fields into this state and publishes it
    private fun MainState.updateStateByBoringChanSymbol(
        symbol: BoringChanSymbol? = null,
        shouldTrySparkle: Boolean = false
    ) {
        // A null symbol leaves the state untouched and emits nothing.
        symbol?.let {
            title = "${it.code}${it.name}"
            stockId = "${it.code}"
            stockName = "${it.name}"
            targetId = it.code

            ratioUpDownTitle =
                "${it.updown.toDecimalFormat("###.##")}(${it.updownRatio.toDecimalFormat("###.##")}%)"

            // If the price does not parse, only the text fields and "-" are written, and the
            // previous ratio state and sparkle flag stay as they were.
            val tempPrice = it.price.orEmpty().toDoubleOrNull()
            if (tempPrice != null) {
                price = MathUtils.get4DigitOrHyphen(tempPrice.toString())

                val preClose = it.preclose.orEmpty().toDoubleOrNull()
                val upLimitPrice = it.upLimit.orEmpty().toDoubleOrNull()
                val downLimitPrice = it.downLimit.orEmpty().toDoubleOrNull()

                // The order of checks matters: zero comes first, then the limits, then preClose.
                // For example, with preClose 100 and upLimit 110, a price of 110 gives UP_LIMIT,
                // 105 gives UP, and 0 gives UNCHANGED with price shown as "--". If any of the
                // three reference prices is missing, the result is UNCHANGED.
                ratioUpDownState =
                    if (preClose != null && downLimitPrice != null && upLimitPrice != null) {
                        when {
                            tempPrice == 0.0 -> {
                                price = "--"
                                Enums.RatioUpDownState.UNCHANGED
                            }
                            tempPrice >= upLimitPrice -> Enums.RatioUpDownState.UP_LIMIT
                            tempPrice <= downLimitPrice -> Enums.RatioUpDownState.DOWN_LIMIT
                            tempPrice > preClose -> Enums.RatioUpDownState.UP
                            tempPrice < preClose -> Enums.RatioUpDownState.DOWN
                            else -> Enums.RatioUpDownState.UNCHANGED
                        }
                    } else {
                        Enums.RatioUpDownState.UNCHANGED
                    }
                this.shouldTrySparkle = shouldTrySparkle
            } else {
                price = "-"
            }
            // The empty update only publishes the fields written directly above.
            this.update { }
        }
    }

    private val mMainState = MainState()
    val relayMainState = mMainState.relayMainState

    /**
     * Replays the latest id to late subscribers such as the combineLatest in init.
     */
    private val relayCurrentTargetId = BehaviorRelay.create<String>()

    val currentTargetId: Observable<String> = relayCurrentTargetId

    private var mIdArray = ArrayList<String>()
    /**
     * Index into mIdArray. It becomes -1 when setInitialValue gets an id that is not in the list.
     */
    private var mIdCursor = 0
    /**
     * With fewer than two ids, both arrows are off. Otherwise the first index enables only down,
     * the last index only up, and any index between enables both. A cursor of -1 (size 3, for
     * example) matches none of these and lands in the else branch, which enables only down;
     * changeToNextTarget then moves it to 0.
     */
    private fun setArrowState() {
        if (mIdArray.size > 1) {
            when {
                mIdArray.size <= 1 -> {
                    mMainState.update {
                        isUpArrowEnable = false
                        isDownArrowEnable = false
                    }
                }
                mIdCursor == 0 -> {
                    mMainState.update {
                        isUpArrowEnable = false
                        isDownArrowEnable = true
                    }
                }
                mIdCursor == mIdArray.lastIndex -> {
                    mMainState.update {
                        isUpArrowEnable = true
                        isDownArrowEnable = false
                    }
                }
                (0..mIdArray.lastIndex).contains(mIdCursor) -> {
                    mMainState.update {
                        isUpArrowEnable = true
                        isDownArrowEnable = true
                    }
                }
                else -> {
                    mMainState.update {
                        isUpArrowEnable = false
                        isDownArrowEnable = true
                    }
                }
            }
        } else {
            mMainState.update {
                isUpArrowEnable = false
                isDownArrowEnable = false
            }
        }
    }

    /**
     * Does nothing unless both firstId and idArray are non-null. A null isFromSearch is stored as
     * false.
     */
    fun setInitialValue(firstId: String?, idArray: ArrayList<String>?, isFromSearch: Boolean?) {
        if (firstId != null && idArray != null) {
            relayCurrentTargetId.accept(firstId)

            mIdArray = idArray
            mIdCursor = mIdArray.indexOf(firstId)
            isFromSearchActivity.value = isFromSearch ?: false
            setArrowState()
        }
    }
    
    val isFromSearchActivity = MutableLiveData(false)

    /**
     * At the start of the list this is a no-op. Otherwise it moves the cursor, emits the new id
     * and refreshes the arrows.
     */
    fun changeToPrevTarget() {
        if (mIdCursor - 1 >= 0) {
            mIdCursor--
            relayCurrentTargetId.accept(mIdArray[mIdCursor])
            setArrowState()
        }
    }

    fun changeToNextTarget() {
        if (mIdCursor + 1 < mIdArray.size) {
            mIdCursor++
            relayCurrentTargetId.accept(mIdArray[mIdCursor])
            setArrowState()
        }
    }
    
    /**
     * Each new id first disconnects the tick service and reconnects it with only that id.
     * switchMap then uses the cached symbol, or a fresh BoringChanSymbol when the cache has none
     * of that type, and fills the state from it straight away. It then follows the symbol's tick
     * updates and drops those of the previous id.
     */
    init {
        relayCurrentTargetId
            .doOnNext {
                SimpleTickService.instance.run {
                    disconnect()
                    connect(arrayListOf(it))
                }
            }
            .switchMap {
                ((SymbolService.getSymbol(it) as? BoringChanSymbol) ?: BoringChanSymbol(it)).apply {
                    mMainState.updateStateByBoringChanSymbol(this)
                }.tickUpdateSubject
            }
            .subscribe {
                mMainState.updateStateByBoringChanSymbol(it)
            }
            .addTo(disposable)
        
        // Emits only once all three sources have produced a value. After that, any change in the
        // id or either id set recomputes both membership flags.
        Observable.combineLatest(
            relayCurrentTargetId,
            BoringChanService.instance.observableIdsInMonitor,
            GroupStockService.instance.relayIdsInGroupStock,
            Function3<String, Set<String>, Set<String>, Unit> { targetId, idsInMonitor, idsInStockGroup ->
                mMainState.update {
                    isInMonitor = idsInMonitor.contains(targetId)
                    isInStockGroup = idsInStockGroup.contains(targetId)
                }
            }
        ).subscribe()
            .addTo(disposable)
    }

    fun setLoadingState(isLoading: Boolean) {
        mMainState.update { this.isLoading = isLoading }
    }

    /**
     * Reconnects with the targetId last written from a symbol, which stays empty until a symbol
     * has filled it.
     */
    fun changeVisibility(isVisibility: Boolean) {
        if (isVisibility) {
            SimpleTickService.instance.connect(arrayListOf(mMainState.targetId))
        } else {
            SimpleTickService.instance.disconnect()
        }
    }

    /**
     * Backing field. Only setTabPosition writes it, and callers read it through the read-only
     * tabPosition.
     */
    private val _tabPosition: MutableLiveData<Int> = MutableLiveData()
    val tabPosition: LiveData<Int> = _tabPosition
    fun setTabPosition(tabPosition: Int) {
        _tabPosition.value = tabPosition
    }
}
