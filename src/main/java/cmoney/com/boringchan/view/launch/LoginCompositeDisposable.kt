package cmoney.com.boringchan.view.launch

import io.reactivex.disposables.CompositeDisposable

/**
 * disposables of the login flow, used by CustomDealLoginSuccess
 */
object LoginCompositeDisposable {
    /**
     * One shared container for the whole process; anything added stays until something clears or
     * disposes it.
     */
    val disposable: CompositeDisposable = CompositeDisposable()
}
