/*
 * Implementers push one Result per onActivityResult into resultPublisher. As a PublishSubject, it
 * delivers only results sent after a listener subscribes.
 */
package cmoney.com.boringchan.service.billing

import android.content.Intent

import io.reactivex.subjects.PublishSubject

/**
 * An activity that passes on each onActivityResult, so IAPHelper can pick out the result of the
 * purchase flow it started.
 */
interface IPassActivityResult {

    data class Result(val requestCode: Int, val resultCode: Int, val intent: Intent?)

    val resultPublisher: PublishSubject<Result>
}
