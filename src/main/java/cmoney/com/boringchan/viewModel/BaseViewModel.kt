/*
 * Gives subclasses a class-name tag and a disposable bag, cleared in onCleared before the
 * superclass cleanup runs.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel: ViewModel() {

    protected val TAG = this::class.java.simpleName

    protected val disposable = CompositeDisposable()

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
