/*
 * Backs a bid-price alert form the same way. Radio choices and typed volume text update a working
 * MonitorStrategy.BidPrice and produce a description string, while the relay's strategy is pushed
 * out as a radio id and a starting volume. Call onVisible with the volume stream to start both
 * subscriptions, updateOperator on radio changes, and onInVisible to stop them before onVisible is
 * called again.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.model.api.description

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class StrategyBidPriceViewModel(application: Application,
                                val symbolCode: String,
                                val symbolName:String,
                                private val strategySubject:BehaviorRelay<MonitorStrategy.BidPrice>) : AndroidViewModel(application) {

    private val TAG = javaClass.simpleName
    private var disposables = CompositeDisposable()
    /**
     * Construction throws unless the relay already holds a strategy.
     */
    var strategy : MonitorStrategy.BidPrice = strategySubject.value!!
    val operatorChecked = BehaviorRelay.createDefault<MonitorStrategy.Operator>(MonitorStrategy.Operator.MoreThan)
    val liveDataCheckedRadioId = MutableLiveData<Int>()
    val liveDataDescriptionText = MutableLiveData<String>()
    val liveDataInitVolume = MutableLiveData<Int>()

    /**
     * Any id other than these two buttons is ignored and leaves the previous operator selected.
     */
    fun updateOperator(checkedId: Int) {
        when(checkedId){
            R.id.more_radioButton->{
                operatorChecked.accept(MonitorStrategy.Operator.MoreThan)
            }
            R.id.price_radioButton->{
                operatorChecked.accept(MonitorStrategy.Operator.LessThan)
            }
        }
    }

    fun onVisible(volumeSubject: PublishSubject<String>) {

        val formatInfo = context.getString(R.string.strategy_bid_price_info)

        // Nothing is emitted until the volume stream sends its first string. After that, a change
        // on either input recomputes the text, while a duplicate consecutive value does not.
        Observables.combineLatest(operatorChecked.distinctUntilChanged(), volumeSubject.distinctUntilChanged()) { operator, volume ->

                    strategy.operator = operator
                    // Empty text becomes quantity 0; non-numeric or out-of-range text keeps the
                    // previous quantity.
                    if (volume.isEmpty()) {
                        strategy.quantity = 0
                    } else {
                        strategy.quantity = volume.toIntOrNull() ?: strategy.quantity
                    }
                    // The description uses the typed text as is, so "12x" is shown even though the
                    // quantity keeps its old value.
                    val result = String.format(formatInfo, symbolName, symbolCode, operator.description, volume)
                    result
                }
                .subscribe {
                    liveDataDescriptionText.value = it
                }.addTo(disposables)

        // On subscribe, the relay delivers its held value immediately, so strategy becomes a copy
        // and later operator or volume edits stop touching the relay's instance.
        strategySubject
                .subscribe {
                    strategy = it.copy()
                    // Every operator except MoreThan maps to price_radioButton.
                    if (it.operator == MonitorStrategy.Operator.MoreThan){
                        liveDataCheckedRadioId.value = R.id.more_radioButton
                    }else{
                        liveDataCheckedRadioId.value = R.id.price_radioButton
                    }

                    liveDataInitVolume.value = it.quantity
                }.addTo(disposables)

    }

    private val context: Context
        get() = getApplication<Application>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun onInVisible(){
        // This drops both subscriptions while keeping the composite reusable.
        disposables.clear()
    }
}
