/*
 * Holds an editable copy of one symbol's break-high-or-low strategy and keeps two radio groups and
 * a description text in step with it. Radio clicks go through updateBreakOption and
 * updateDayOption into two relays, which onVisible combines to write the copy's direction and
 * range and to format the description. onVisible also listens to the shared strategy relay,
 * replacing the copy and pushing the matching radio ids on each emission. onInVisible and
 * onCleared drop both subscriptions, so onVisible must run again each time the screen shows.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.model.api.MonitorStrategy.BreakHighestOrLowest.Direction
import cmoney.com.boringchan.model.api.MonitorStrategy.DateRange
import cmoney.com.boringchan.model.api.description
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

class StrategyBreakHighOrLowViewModel(
    application: Application,
    val symbolCode: String,
    val symbolName: String,
    private val strategySubject: BehaviorRelay<MonitorStrategy.BreakHighestOrLowest>
) :
    AndroidViewModel(application) {
    private val TAG = javaClass.simpleName

    private var disposables: CompositeDisposable = CompositeDisposable()
    /**
     * The `!!` throws if the shared relay holds no value at construction. Copying means edits here
     * do not change the instance held by the relay.
     */
    var strategy = strategySubject.value!!.copy()

    /**
     * Both relays start with a value, so the combined stream in onVisible emits as soon as it is
     * subscribed.
     */
    val breakOptionChecked = BehaviorRelay.createDefault(Direction.Highest)
    val dayOptionChecked = BehaviorRelay.createDefault(DateRange.Today)

    val liveDataBreakOptionsCheckedId = MutableLiveData<Int>()
    val liveDataDayOptionsCheckedId = MutableLiveData<Int>()

    val liveDataDescriptionText = MutableLiveData<String>()

    /**
     * Ids other than the two radio ids are ignored, leaving the previous direction in place.
     */
    fun updateBreakOption(checkedId: Int) {
        when (checkedId) {
            R.id.radio_new_high -> {
                breakOptionChecked.accept(Direction.Highest)
            }
            R.id.radio_new_low -> {
                breakOptionChecked.accept(Direction.Lowest)
            }
        }
    }

    /**
     * Unknown ids leave the range unchanged.
     */
    fun updateDayOption(checkedId: Int) {
        when (checkedId) {
            R.id.radio_today ->
                dayOptionChecked.accept(DateRange.Today)
            R.id.radio_yesterday ->
                dayOptionChecked.accept(DateRange.Yesterday)
            R.id.radio_5_days ->
                dayOptionChecked.accept(DateRange.FiveDays)
            R.id.radio_10_days ->
                dayOptionChecked.accept(DateRange.TenDays)
            R.id.radio_20_days ->
                dayOptionChecked.accept(DateRange.TwentyDays)
        }
    }

    fun onVisible() {
        val formatInfo = getContext().getString(R.string.strategy_break_info)
        // distinctUntilChanged stops a re-click on the same radio from rebuilding the text. On
        // subscribe, the first emission uses the relays' current values (Highest and Today on
        // first use), not the shared strategy's values.
        Observables.combineLatest(
            breakOptionChecked.distinctUntilChanged(),
            dayOptionChecked.distinctUntilChanged()
        ) { direction: Direction, range: DateRange ->
            strategy.breakDirection = direction
            // Only the local copy changes here; nothing is pushed back to strategySubject.
            strategy.range = range
            // Arguments fill the format string in order: name, code, range text, then direction
            // text.
            String.format(
                formatInfo,
                symbolName,
                symbolCode,
                getDateRangeDescription(range),
                direction.description
            )
        }.subscribe { liveDataDescriptionText.value = it }
            .addTo(disposables)

        // The relay replays its current value on subscribe, so the copy is replaced right after
        // the combined stream's first write. Any later emission discards local edits.
        strategySubject.subscribe {
            strategy = it.copy()

            if (it.breakDirection == Direction.Highest) {
                liveDataBreakOptionsCheckedId.value = R.id.radio_new_high
            } else {
                liveDataBreakOptionsCheckedId.value = R.id.radio_new_low
            }

            when (it.range) {
                DateRange.Today -> liveDataDayOptionsCheckedId.value = R.id.radio_today
                DateRange.Yesterday -> liveDataDayOptionsCheckedId.value = R.id.radio_yesterday
                DateRange.FiveDays -> liveDataDayOptionsCheckedId.value = R.id.radio_5_days
                DateRange.TenDays -> liveDataDayOptionsCheckedId.value = R.id.radio_10_days
                DateRange.TwentyDays -> liveDataDayOptionsCheckedId.value = R.id.radio_20_days
                else -> liveDataDayOptionsCheckedId.value = R.id.radio_today
            }
        }.addTo(disposables)
    }

    private fun getDateRangeDescription(range: DateRange): String {
        return when (range) {
            DateRange.Today -> { getContext().getString(R.string.at_present_day) }
            DateRange.Yesterday -> { getContext().getString(R.string.at_yesterday) }
            DateRange.FiveDays -> { getContext().getString(R.string.date_range_5_day) }
            DateRange.TenDays -> { getContext().getString(R.string.date_range_10_day) }
            DateRange.TwentyDays -> { getContext().getString(R.string.date_range_20_day) }
            else -> { getContext().getString(R.string.at_present_day) }
        }
    }

    private fun getContext(): Context {
        return this.getApplication<Application>()
    }

    override fun onCleared() {
        super.onCleared()
        // clear() keeps the container usable, so it can take new subscriptions afterwards.
        disposables.clear()
    }

    fun onInVisible() {
        // Calling onVisible twice without this in between would double every subscription.
        disposables.clear()
    }

}
