/*
 * Edits the quantity of a deal-quantity strategy taken from a shared relay and shows a formatted
 * description of it. onVisible subscribes to two sources. Text from the quantity subject writes
 * the parsed quantity into the local strategy and refreshes the description. The relay replaces
 * the local strategy on each emission and publishes its quantity as the initial volume. Both
 * subscriptions last until onInVisible or onCleared.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class StrategyDealQuantityViewModel(
    application: Application,
    val symbolCode: String,
    val symbolName: String,
    private val strategySubject: BehaviorRelay<MonitorStrategy.DealQuantity>
) : AndroidViewModel(application) {

    private val TAG = this.javaClass.simpleName
    private var disposables = CompositeDisposable()

    var strategy: MonitorStrategy.DealQuantity

    init {
        // The relay must already hold a strategy when the view model is built; an empty relay
        // throws here.
        strategy = strategySubject.value ?: throw NullPointerException()
    }

    val liveDataDescriptionText = MutableLiveData<String>()
    val liveDataInitVolume = MutableLiveData<Int>()

    private fun getContext(): Context = getApplication<Application>()

    fun onVisible(
        valueSubject: PublishSubject<String>
    ) {
        val formatInfo: String = getContext().getString(R.string.strategy_deal_quantity_info)

        valueSubject.distinctUntilChanged().subscribe {
            // Empty input counts as quantity zero; text that is not a valid integer keeps the current quantity.
            if (it.isNullOrEmpty()) {
                strategy.quantity = 0
            } else {
                strategy.quantity = it.toIntOrNull() ?: strategy.quantity
            }
            // The description uses the raw text, not the parsed quantity, so input "abc" is shown
            // as typed while the quantity stays unchanged.
            val description = String.format(
                formatInfo, symbolName, symbolCode, it
            )
            liveDataDescriptionText.value = description
        }.addTo(disposables)

        // The relay replays its current value on subscription, so strategy is reset from the relay
        // and the initial volume is shown as soon as onVisible runs.
        strategySubject.subscribe {
            strategy = it.copy()
            liveDataInitVolume.value = it.quantity
        }.addTo(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // clear keeps the container reusable, so onVisible can subscribe again after the view
        // model is hidden and shown.
        disposables.clear()
    }

    fun onInVisible() {
        disposables.clear()
    }
}
