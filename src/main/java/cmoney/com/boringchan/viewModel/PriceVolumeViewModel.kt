/*
 * Abstract base for price-volume view models. Subclasses provide the sorting method, a relay that
 * publishes it, and fetchLowerVolumeLimit, while the base only clears its private disposable
 * container when cleared.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.ViewModel

import cmoney.com.boringchan.utils.SortingHelper

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.KoinComponent

abstract class PriceVolumeViewModel : ViewModel(),KoinComponent {

    private val TAG = javaClass.simpleName

    private var disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    abstract var sortingMethod: SortingHelper.SortingMethod
    abstract val sortingMethodRelay: BehaviorRelay<SortingHelper.SortingMethod>

    abstract fun fetchLowerVolumeLimit()
}
