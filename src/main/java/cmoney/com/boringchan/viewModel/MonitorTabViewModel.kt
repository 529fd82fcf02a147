/*
 * Mirrors each monitor list that BoringChanService emits into subjectMonitor, and each such
 * emission also clears the loading flag. activeMonitor, deleteMonitor and refresh send requests to
 * the same service. Toggle outcomes are reduced to an ActiveResult and published on activeResult,
 * and every subscription is added to the inherited disposable container.
 */
package cmoney.com.boringchan.viewModel

import cmoney.com.boringchan.model.api.Monitor
import cmoney.com.boringchan.network.BoringChanService

import com.github.kittinunf.result.Result
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class MonitorTabViewModel : BaseViewModel() {
    /**
     * Starts with an empty list, so a subscriber gets a value before the service has emitted
     * anything.
     */
    val subjectMonitor: BehaviorSubject<ArrayList<Monitor>> = BehaviorSubject.createDefault(arrayListOf())
    val relayIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val activeResult: PublishSubject<ActiveResult> = PublishSubject.create<ActiveResult>()

    init {
        BoringChanService.instance.subjectMonitors.subscribe { monitors ->

            subjectMonitor.onNext(monitors)
            // Any emission from the service ends the loading state, whichever call triggered it.
            relayIsLoading.accept(false)

        }.addTo(disposable)
    }

    /**
     * Sends the opposite of the monitor's current active flag. A successful reply becomes
     * Activated or Deactivated. A rejected reply whose message equals one fixed server text
     * becomes Trial_Limit. Any other rejection or transport failure becomes Fail.
     */
    fun activeMonitor(monitor: Monitor) {
        BoringChanService.instance
            .activeMonitor(monitor.conditionId, monitor.isActive.not())
            .map { result ->

                when (result) {
                    is Result.Success -> {

                        val (isSuccess, message) = result.value

                        if (isSuccess)
                            if (monitor.isActive) ActiveResult.Activated else ActiveResult.Deactivated
                        else
                            if (message == "該會員的啟用條件數量已達上限。") ActiveResult.Trial_Limit else ActiveResult.Fail

                    }
                    is Result.Failure -> {
                        val error = result.error
                        ActiveResult.Fail
                    }
                }

            }
            .subscribe { status ->

                activeResult.onNext(status)

            }.addTo(disposable)
    }


    /**
     * Reports no outcome; within this class, monitor lists reach subjectMonitor only through the
     * init subscription.
     */
    fun deleteMonitor(monitor: Monitor) {
        BoringChanService.instance
            .deleteMonitor(monitor.conditionId).subscribe().addTo(disposable)
    }


    /**
     * Only clears the loading flag when getMonitors emits; the emitted value itself is ignored
     * here.
     */
    fun refresh() {
        BoringChanService.instance.getMonitors()
            .subscribe {
                relayIsLoading.accept(false)
            }.addTo(disposable)
    }

    enum class ActiveResult {
        Activated,
        Deactivated,
        Fail,
        Trial_Limit,
    }
}
