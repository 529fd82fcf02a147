/*
 * Shows a full-screen dialog for picking a monitor strategy scope, where three radio buttons
 * switch one list between three strategy groups. The caller builds it through newInstance, sets
 * the public callbacks and defaultStrategy, then shows it, and onActivityCreated wires the views
 * once the layout exists. Each scope is paired with a flag that is true when the scope is free or
 * the user has paid, and only a true flag lets a default preselect its group. A click on a list
 * item is passed to clickedStrategy and closes the dialog, and onDestroyView ends that
 * subscription.
 */
package cmoney.com.boringchan.view.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.view.custom.TrialTipView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class StrategySelectFragment : DialogFragment() {

    companion object {
        /**
         * Keys of strategyGroups, each tied to one radio button in the title group.
         */
        private const val INDEX_OUT_STRATEGY = 0
        private const val INDEX_PRICE_VOLUME_STRATEGY = 1
        private const val INDEX_CHIPS_STRATEGY = 2

        /**
         * Marks a scope as usable whatever isPaid is.
         */
        private const val FOR_FREE = true

        /**
         * Sets isPaid on the instance before anything reads it, so the lazily built groups see the
         * caller's value.
         */
        fun newInstance(isPaid: Boolean): StrategySelectFragment {
            val strategySelectFragment = StrategySelectFragment()
            strategySelectFragment.isPaid = isPaid
            return strategySelectFragment
        }
    }

    /**
     * Receives the chosen scope, and the dialog dismisses itself right after calling it.
     */
    var clickedStrategy: (MonitorStrategy.Scope) -> (Unit) = {}
    var trialUpgrade: () -> (Unit) = {}
    /**
     * Read only in onActivityCreated, so it must be set before the dialog is shown to preselect a
     * group.
     */
    var defaultStrategy: MonitorStrategy.Scope? = null

    private var isPaid = false

    /**
     * Built on first access in onActivityCreated, after isPaid is set. The Boolean is true when
     * the scope is free or the user has paid: AskPrice, for example, is true only when isPaid is
     * true.
     */
    private val strategyGroups: Map<Int, List<Pair<MonitorStrategy.Scope, Boolean>>> by lazy {
        mapOf(
                INDEX_OUT_STRATEGY to listOf(
                        Pair(MonitorStrategy.Scope.Price, FOR_FREE),
                        Pair(MonitorStrategy.Scope.ReachTarget, FOR_FREE),
                        Pair(MonitorStrategy.Scope.AvgLine, isPaid),
                        Pair(MonitorStrategy.Scope.Level, isPaid),
                        Pair(MonitorStrategy.Scope.Moving, isPaid)
                ),
                INDEX_PRICE_VOLUME_STRATEGY to listOf(
                        Pair(MonitorStrategy.Scope.DealQuantity, isPaid),
                        Pair(MonitorStrategy.Scope.BidPrice, FOR_FREE),
                        Pair(MonitorStrategy.Scope.AskPrice, isPaid),
                        Pair(MonitorStrategy.Scope.TotalPrice, isPaid),
                        Pair(MonitorStrategy.Scope.BreakHighestOrLowest, FOR_FREE)
                ),
                INDEX_CHIPS_STRATEGY to listOf(
                        Pair(MonitorStrategy.Scope.MainNetBuyNetSell, isPaid),
                        Pair(MonitorStrategy.Scope.ForeignNetBuyNetSell, FOR_FREE),
                        Pair(MonitorStrategy.Scope.InvestmentNetBuyNetSell, isPaid),
                        Pair(MonitorStrategy.Scope.DealerNetBuyNetSell, isPaid),
                        Pair(MonitorStrategy.Scope.BrokerageNetBuyNetSell, isPaid)
                )

        )
    }

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_strategy_select
                , container
                , false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TrialTipView>(R.id.trialTipView).setTitle(R.string.trial_title_monitor)
        // Paid users do not see the upgrade prompt.
        requireView().findViewById<TrialTipView>(R.id.trialTipView).isVisible = !isPaid
        requireView().findViewById<TrialTipView>(R.id.trialTipView).setOnClickListener {
            trialUpgrade.invoke()
            dismissAllowingStateLoss()
        }
        val context = requireContext()
        val noStrategyStock = strategyGroups[INDEX_OUT_STRATEGY]
                ?: listOf()
        // One adapter serves all three groups. It starts on the out-strategy list, and the radio
        // listener swaps in the other lists.
        val noStrategyAdapter =
                Adapter(context, noStrategyStock)
                        .apply {
                            // Each item click forwards the scope to the fragment's callback and
                            // closes the dialog. The subscription is kept in disposable so it ends
                            // with the view.
                            clickedStrategy.subscribe {
                                this@StrategySelectFragment.clickedStrategy.invoke(it)
                                dismissAllowingStateLoss()
                            }.addTo(disposable)
                        }

        requireView()
                .findViewById<RadioGroup>(R.id.title_radioGroup)
                .apply {
                    setOnCheckedChangeListener { _, checkedId ->
                        val strategyStock = when (checkedId) {
                            R.id.good_radioButton -> strategyGroups[INDEX_OUT_STRATEGY] //無策略
                            R.id.price_radioButton -> strategyGroups[INDEX_PRICE_VOLUME_STRATEGY] //量價策略
                            R.id.chips_radioButton -> strategyGroups[INDEX_CHIPS_STRATEGY] //籌碼策略
                            else -> null
                        }

                        // An unknown checked id gives an empty list instead of null.
                        noStrategyAdapter.strategies = strategyStock ?: listOf()

                    }
                }

        requireView()
                .findViewById<RecyclerView>(R.id.strategy_recyclerView)
                .apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = noStrategyAdapter
                }

        requireView().findViewById<Button>(R.id.go_back_button).setOnClickListener {
            dismiss()
        }

        //<editor-fold desc="default type">
        defaultStrategy?.let {
            // Checks the radio button of the group that holds defaultStrategy, but only when that
            // scope's flag is true. Checking fires the listener set above, so the list follows.
            // With AskPrice and isPaid false, the pair is (AskPrice, false) and nothing is
            // checked. With isPaid true, price_radioButton is checked and the price-volume group
            // is shown.
            strategyGroups.keys.forEach { strategyId ->
                strategyGroups.getValue(strategyId)
                        .firstOrNull { strategy -> strategy.first == it }
                        ?.run {
                            //免費才能提供
                            if (this.second ) {
                                when (strategyId) {
                                    INDEX_OUT_STRATEGY -> requireView().findViewById<RadioGroup>(R.id.title_radioGroup).check(R.id.good_radioButton)
                                    INDEX_PRICE_VOLUME_STRATEGY -> requireView().findViewById<RadioGroup>(R.id.title_radioGroup).check(R.id.price_radioButton)
                                    INDEX_CHIPS_STRATEGY -> requireView().findViewById<RadioGroup>(R.id.title_radioGroup).check(R.id.chips_radioButton)
                                }
                            }
                        }
            }
        }
        //</editor-fold>
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the CompositeDisposable usable if the view is created
        // again.
        disposable.clear()
        super.onDestroyView()
    }
}
