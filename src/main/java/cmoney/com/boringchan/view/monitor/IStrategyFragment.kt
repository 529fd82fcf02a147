/*
 * Contract for a strategy screen: strategySubject holds the latest strategy, and finishModify
 * emits the finished one.
 */
package cmoney.com.boringchan.view.monitor

import cmoney.com.boringchan.model.api.MonitorStrategy

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

interface IStrategyFragment<T : MonitorStrategy> {
    val strategySubject : BehaviorRelay<T>
    val finishModify : PublishSubject<T>
}
