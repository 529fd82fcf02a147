/*
 * View helpers: toRxClick turns clicks into an Observable of Unit, and hideSoftInput closes the
 * keyboard for the view's window.
 */
package cmoney.com.boringchan.extension

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import io.reactivex.Observable

fun View.toRxClick(): Observable<Unit> {
    return Observable.create<Unit> { emitter ->
        this.setOnClickListener{
            emitter.onNext(Unit)
        }
    }
}

fun View.hideSoftInput() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}
