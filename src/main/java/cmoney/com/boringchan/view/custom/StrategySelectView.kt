/*
 * Shows monitor strategies in two tabbed groups and reports the scope a user taps. On attach it
 * builds a list adapter from the first group, forwards the adapter's clicks into clickedStrategy,
 * and swaps the adapter's list whenever the title radio group changes. A given default scope, when
 * it is selectable, picks its tab by checking the matching radio button after that listener is
 * installed, so the list swap happens through the listener. Subscriptions made on attach are
 * cleared on detach.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.strategy_select.view.*

import unnamed.observing

class StrategySelectView(
  context: Context,
  isPaid: Boolean,
  private val defaultStrategy: MonitorStrategy.Scope? = null,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  /**
   * Emits each scope the adapter reports as clicked; a PublishSubject has no replay, so only
   * subscribers present at the click receive it.
   */
  val clickedStrategy = PublishSubject.create<MonitorStrategy.Scope>()
  /**
   * The block given to observing installs the current backListener on the go-back button.
   */
  var backListener: View.OnClickListener? by observing(null) {
    findViewById<Button>(R.id.go_back_button)
      .setOnClickListener(backListener)
  }

  // Key is the title tab; the Boolean tells whether the strategy is selectable.
  private val strategyGroups = mapOf(
    0 to listOf(
      MonitorStrategy.Scope.Price to true,
      MonitorStrategy.Scope.ReachTarget to true,
      MonitorStrategy.Scope.AvgLine to isPaid,
      MonitorStrategy.Scope.Level to isPaid,
      MonitorStrategy.Scope.Moving to isPaid
    ),
    1 to listOf(
      MonitorStrategy.Scope.DealQuantity to true,
      MonitorStrategy.Scope.BidPrice to isPaid,
      MonitorStrategy.Scope.AskPrice to isPaid,
      MonitorStrategy.Scope.TotalPrice to isPaid,
      MonitorStrategy.Scope.BreakHighestOrLowest to true
    )
  )

  init {
    inflate(context, R.layout.strategy_select, this)
  }

  private val disposable = CompositeDisposable()

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // The list starts on group 0 whatever tab the layout shows, and every attach makes a new
    // adapter and a new subscription.
    val adapter = Adapter(context, strategyGroups[0] ?: emptyList())
    adapter.clickedStrategy.subscribe { clickedStrategy.onNext(it) }
      .addTo(disposable)
    // An unknown checked id, such as -1 when the group is cleared, gives an empty list.
    title_radioGroup.setOnCheckedChangeListener { _, checkedId ->
      adapter.strategies = (
        when (checkedId) {
          R.id.basic_type_radioButton -> {
            strategyGroups[0]
          }
          R.id.price_radioButton -> {
            strategyGroups[1]
          }
          else -> {
            null
          }
        } ?: emptyList()
      )
    }

    strategy_recyclerView.layoutManager = LinearLayoutManager(context)
    strategy_recyclerView.adapter = adapter
    if (defaultStrategy != null) {
      strategyGroups.keys.forEach { groupKey ->
        strategyGroups.getValue(groupKey)
          .find { it.first == defaultStrategy }
          ?.let {
            // A default that is found but not selectable, e.g. AvgLine when isPaid is false,
            // leaves the list on group 0; BidPrice with isPaid true checks price_radioButton,
            // whose listener then loads group 1.
            if (it.second) {
              when (groupKey) {
                0 -> title_radioGroup.check(R.id.basic_type_radioButton)
                1 -> title_radioGroup.check(R.id.price_radioButton)
              }
            }
          }
      }
    }
  }

  override fun onDetachedFromWindow() {
    // clear, unlike dispose, leaves the container usable for the next attach.
    disposable.clear()
    super.onDetachedFromWindow()
  }
}
