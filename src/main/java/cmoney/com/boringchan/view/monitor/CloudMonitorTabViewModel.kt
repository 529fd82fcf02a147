/*
 * Loads the app notice list from BoringChanService when created and sends it, along with two
 * loading flags and user messages, through relays that the fragment observes. active flips one
 * notice's subscription on the server. On success it changes that notice in place and sends the
 * current list again so observers redraw. refresh reloads the list. All service subscriptions go
 * into the base class's disposable.
 */
package cmoney.com.boringchan.view.monitor

import cmoney.com.boringchan.model.AppNotice
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.viewModel.BaseViewModel

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class CloudMonitorTabViewModel : BaseViewModel() {

    // region variable

    val relayAppNotice: BehaviorRelay<List<AppNotice>> = BehaviorRelay.create()
    /**
     * Drives the pull-to-refresh spinner.
     */
    val relayTableIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    /**
     * Drives the full-page loading indicator while a toggle request runs.
     */
    val relayPageIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    /**
     * Does not replay, so only current subscribers receive a message.
     */
    val subjectMessage = PublishSubject.create<String>()

    // endregion

    init {
        // 從 API 取得訂閱通知列表
        BoringChanService.getInstance().getAppNotice(2261L)
            .subscribe { result ->
                result.success {
                    // Only success is handled here. On failure the list stays as it was and
                    // nothing is emitted.
                    relayAppNotice.accept(it)
                }
            }
            .addTo(disposable)
    }

    // region public

    fun active(appNotice: AppNotice) {
        // The target is the opposite of the current state: a subscribed notice is unsubscribed,
        // and the reverse.
        val isSubscribed = appNotice.isSubscribed.not()
        relayPageIsLoading.accept(true)
        BoringChanService.getInstance().setAppNotice(appNotice, isSubscribed)
            .subscribe { result ->

                result.success {
                    if (it.isSuccess) {
                        appNotice.isSubscribed = isSubscribed
                        // The notice changed above lives inside this list, so sending the same
                        // list again makes subscribers redraw with the new state.
                        relayAppNotice.accept(relayAppNotice.value!!)

                        //埋點
                        if (isSubscribed) {
                            // Recorded only when subscribing, not when unsubscribing.
                            AnalyticService.activeCloudMonitor(appNotice)
                        }
                    }
                    else {
                        // The server refused, so its message is shown and the notice is left
                        // unchanged.
                        subjectMessage.onNext(it.message)
                    }
                }
                result.failure {
                    subjectMessage.onNext("網路連線錯誤")
                }
                // Runs after the success and failure handling, so the page loader is cleared
                // whatever the outcome.
                relayPageIsLoading.accept(false)
            }
            .addTo(disposable)
    }

    fun refresh() {
        BoringChanService.getInstance().getAppNotice(2261L)
            .subscribe { result ->
                result.success {
                    relayAppNotice.accept(it)
                }
            }
            .addTo(disposable)
        // Sending false stops the spinner that the pull gesture turned on.
        relayTableIsLoading.accept(false)
    }

    // endregion
}
