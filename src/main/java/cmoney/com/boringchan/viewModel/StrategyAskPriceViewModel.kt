/*
 * Backs an ask-price alert form by turning radio-button choices and typed volume text into edits
 * of a working MonitorStrategy.AskPrice and a formatted description. It also pushes the relay's
 * strategy out as a radio id and a starting volume. The view calls onVisible with its volume
 * stream, then updateOperator on each radio change, and onInVisible to drop both subscriptions so
 * that onVisible can run again.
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

class StrategyAskPriceViewModel(application: Application,
                                val symbolCode: String,
                                val symbolName:String,
                                private val strategySubject:BehaviorRelay<MonitorStrategy.AskPrice>) : AndroidViewModel(application) {

    private val TAG = javaClass.simpleName
    private var disposables = CompositeDisposable()
    /**
     * The relay must already hold a value when this model is built, or construction throws.
     */
    var strategy : MonitorStrategy.AskPrice = strategySubject.value!!
    val operatorChecked = BehaviorRelay.createDefault<MonitorStrategy.Operator>(MonitorStrategy.Operator.MoreThan)
    val liveDataCheckedRadioId = MutableLiveData<Int>()
    val liveDataDescriptionText = MutableLiveData<String>()
    val liveDataInitVolume = MutableLiveData<Int>()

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

        val formatInfo = context.getString(R.string.strategy_ask_price_info)

        // This emits only after the volume stream sends at least one string, since the operator
        // relay starts with MoreThan. Repeated equal values are filtered, so re-checking the same
        // button produces no new text.
        Observables.combineLatest(operatorChecked.distinctUntilChanged(), volumeSubject.distinctUntilChanged()) { operator, volume ->

                    strategy.operator = operator
                    // An empty field counts as zero; text that does not parse as an Int keeps the
                    // previous quantity.
                    if (volume.isEmpty()) {
                        strategy.quantity = 0
                    } else {
                        strategy.quantity = volume.toIntOrNull() ?: strategy.quantity
                    }
                    // The raw text is formatted, not the parsed quantity, so typing "abc" shows
                    // "abc" while the quantity stays unchanged.
                    val result = String.format(formatInfo, symbolName, symbolCode, operator.description, volume)
                    result
                }
                .subscribe {
                    liveDataDescriptionText.value = it
                }.addTo(disposables)

        // The relay replays its current value on subscribe, so this runs at once and replaces
        // strategy with a copy; later edits from the combined stream land on that copy, not on the
        // relay's object.
        strategySubject
                .subscribe {
                    strategy = it.copy()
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
        // Clearing disposes both subscriptions but leaves the composite usable for the next
        // onVisible.
        disposables.clear()
    }
}
