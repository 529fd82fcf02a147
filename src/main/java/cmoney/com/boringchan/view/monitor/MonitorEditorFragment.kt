/*
 * Edits one stock alert condition by hosting one child fragment per monitoring strategy scope and
 * showing only the one that matches the strategy the view model emits. The view model is built
 * lazily from the fragment arguments, and that builder also fills symbolCode and editType, so it
 * must run before anything reads those fields. Strategies flow from viewModel.strategySubject into
 * the matching child, and each child's finishModify stream flows back into viewModel.saveStrategy.
 * The save result then decides where navigation goes. Every subscription is held in one
 * CompositeDisposable that is cleared in onDestroy.
 */
package cmoney.com.boringchan.view.monitor

import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.monitor.strategy.StrategyAskPriceFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyAvgLineFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyBidPriceFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyBreakHighOrLowFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyBrokerageFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyDealQuantityFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyDealerFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyForeignFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyInvestmentFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyLevelFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyMainForceFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyMovingFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyPriceFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyReachTargetFragment
import cmoney.com.boringchan.view.monitor.strategy.StrategyTotalPriceFragment
import cmoney.com.boringchan.viewModel.MonitorEditorViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import me.yokeyword.fragmentation.ISupportFragment

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * 提醒條件編輯
 *
 */
class MonitorEditorFragment : BaseFragment() {
    companion object {

        /**
         * Bundle keys; newInstance writes them and the viewModel builder reads them back, so both
         * sides must use the same constants.
         */
        const val ARG_SYMBOL_CODE = "MonitorEditorFragment_ARG_SYMBOL_CODE"
        const val ARG_CONDITION_ID = "MonitorEditorFragment_ARG_CONDITION_ID"
        const val ARG_STRATEGY_ID = "MonitorEditorFragment_ARG_STRATEGY_ID"

        /**
         * A conditionId of 0 means a new condition, and strategyId is then never read. For
         * example, newInstance(code) ends as Add, while newInstance(code, 15L, 3) ends as
         * Modify(15, 3).
         */
        fun newInstance(symbolCode: String, conditionId: Long = 0, strategyId: Int = 1) =
            MonitorEditorFragment().apply {
                // This direct assignment does not survive fragment recreation, but the arguments
                // do, and the viewModel builder assigns symbolCode again from them.
                this.symbolCode = symbolCode
                android.util.Log.d(TAG,"conditionId= $conditionId  strategyId = $strategyId")
                arguments = Bundle().apply {
                    putString(ARG_SYMBOL_CODE, symbolCode)
                    putLong(ARG_CONDITION_ID,conditionId)
                    putInt(ARG_STRATEGY_ID,strategyId)
                }
            }
    }

    /**
     * Both fields are lateinit and set inside the viewModel builder, so reading them before the
     * first viewModel access can throw UninitializedPropertyAccessException on a recreated
     * fragment.
     */
    private lateinit var symbolCode: String
    private lateinit var editType: MonitorEditType

    /**
     * This is a Koin lazy builder with side effects: it parses the arguments, sets symbolCode and
     * editType, and passes both as constructor parameters. The !! on the symbol code means the
     * arguments must come from newInstance.
     */
    private val viewModel: MonitorEditorViewModel by viewModel {
        arguments?.let {
            symbolCode = it.getString(ARG_SYMBOL_CODE)!!
            val conditionId = it.getLong(ARG_CONDITION_ID,0)
            // A stored id of 0, or a missing key (which also defaults to 0), selects Add; any
            // other id selects Modify with the saved strategy id, which falls back to 1.
            editType = if (conditionId == 0L) {
                MonitorEditType.Add
            } else {
                val strategyId = it.getInt(ARG_STRATEGY_ID,1)
                MonitorEditType.Modify(conditionId,strategyId)
            }

        }
        parametersOf(symbolCode,editType)
    }



    /**
     * Keyed by strategyId. linkedMapOf keeps insertion order, so iterating the entries follows the
     * order the children were registered in initFragments.
     */
    private val strategyFragments: MutableMap<Int, StrategyFragment<out MonitorStrategy>> =
        linkedMapOf()
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_monitor_editor, container, false)

    /**
     * Order matters here. loadStrategy is the first viewModel access, so it sets symbolCode before
     * initFragments uses it. bindData merges finishModify only over the map entries present at
     * that moment, so the map must already be filled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.loadStrategy()
        initFragments()
        bindData()
        setListeners()
    }


    /**
     * Cleared in onDestroy rather than onDestroyView, so the subscriptions span the whole fragment
     * lifetime.
     */
    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    /**
     * Whether a StrategyPriceFragment already exists among the children tells a fresh start apart
     * from a restore. A fresh start creates all children, and a restore looks up the ones the
     * fragment manager kept, so no child is created twice.
     */
    private fun initFragments() {

        val priceFragment = findChildFragment(StrategyPriceFragment::class.java)
        if(priceFragment == null) {
            strategyFragments[MonitorStrategy.Scope.Price.strategyId] = StrategyPriceFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.ReachTarget.strategyId] = StrategyReachTargetFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.AvgLine.strategyId] = StrategyAvgLineFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.Level.strategyId] = StrategyLevelFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.Moving.strategyId] = StrategyMovingFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.DealQuantity.strategyId] = StrategyDealQuantityFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.BidPrice.strategyId] = StrategyBidPriceFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.AskPrice.strategyId] = StrategyAskPriceFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.TotalPrice.strategyId] = StrategyTotalPriceFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.BreakHighestOrLowest.strategyId] = StrategyBreakHighOrLowFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.MainNetBuyNetSell.strategyId] = StrategyMainForceFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.ForeignNetBuyNetSell.strategyId] = StrategyForeignFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.InvestmentNetBuyNetSell.strategyId] = StrategyInvestmentFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.DealerNetBuyNetSell.strategyId] = StrategyDealerFragment.newInstance(symbolCode)
            strategyFragments[MonitorStrategy.Scope.BrokerageNetBuyNetSell.strategyId] = StrategyBrokerageFragment.newInstance(symbolCode)


            // The array order sets the child order for loadMultipleRootFragment. Position 0
            // (Price) is shown first and the other children start hidden.
            val fragments = arrayOf(
                strategyFragments[MonitorStrategy.Scope.Price.strategyId],
                strategyFragments[MonitorStrategy.Scope.ReachTarget.strategyId],
                strategyFragments[MonitorStrategy.Scope.AvgLine.strategyId],
                strategyFragments[MonitorStrategy.Scope.Level.strategyId],
                strategyFragments[MonitorStrategy.Scope.Moving.strategyId],
                strategyFragments[MonitorStrategy.Scope.DealQuantity.strategyId],
                strategyFragments[MonitorStrategy.Scope.BidPrice.strategyId],
                strategyFragments[MonitorStrategy.Scope.AskPrice.strategyId],
                strategyFragments[MonitorStrategy.Scope.TotalPrice.strategyId],
                strategyFragments[MonitorStrategy.Scope.BreakHighestOrLowest.strategyId],
                strategyFragments[MonitorStrategy.Scope.MainNetBuyNetSell.strategyId],
                strategyFragments[MonitorStrategy.Scope.ForeignNetBuyNetSell.strategyId],
                strategyFragments[MonitorStrategy.Scope.InvestmentNetBuyNetSell.strategyId],
                strategyFragments[MonitorStrategy.Scope.DealerNetBuyNetSell.strategyId],
                strategyFragments[MonitorStrategy.Scope.BrokerageNetBuyNetSell.strategyId]
            )

            loadMultipleRootFragment(R.id.frameLayout, 0, *fragments)
        }else{
            // After recreation the children are reattached from the fragment manager, so only the
            // map needs rebuilding. Keys must match the fresh-start branch exactly.
            strategyFragments[MonitorStrategy.Scope.Price.strategyId] = priceFragment
            strategyFragments[MonitorStrategy.Scope.ReachTarget.strategyId] = findChildFragment(StrategyReachTargetFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.AvgLine.strategyId] = findChildFragment(StrategyAvgLineFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.Level.strategyId] = findChildFragment(StrategyLevelFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.Moving.strategyId] = findChildFragment(StrategyMovingFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.DealQuantity.strategyId] = findChildFragment(StrategyDealQuantityFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.BidPrice.strategyId] = findChildFragment(StrategyBidPriceFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.AskPrice.strategyId] = findChildFragment(StrategyAskPriceFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.TotalPrice.strategyId] = findChildFragment(StrategyTotalPriceFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.BreakHighestOrLowest.strategyId] = findChildFragment(StrategyBreakHighOrLowFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.MainNetBuyNetSell.strategyId] = findChildFragment(StrategyMainForceFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.ForeignNetBuyNetSell.strategyId] = findChildFragment(StrategyForeignFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.InvestmentNetBuyNetSell.strategyId] = findChildFragment(StrategyInvestmentFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.DealerNetBuyNetSell.strategyId] = findChildFragment(StrategyDealerFragment::class.java)
            strategyFragments[MonitorStrategy.Scope.BrokerageNetBuyNetSell.strategyId] = findChildFragment(StrategyBrokerageFragment::class.java)

        }
    }

    /**
     * Wires the view model streams to the views and children, and the children's save requests to
     * the view model.
     */
    private fun bindData() {
        requireView().findViewById<TextView>(R.id.symbol_name_textView).apply {
            text = viewModel.symbolName
        }
        // distinctUntilChanged skips setting the same strategy name again when the subject repeats
        // a value.
        viewModel.strategyNameSubject
            .distinctUntilChanged()
            .subscribe {
                requireView().findViewById<TextView>(R.id.strategy_name_textView).apply {
                    text = it

                }
            }.addTo(disposable)

        // A strategy whose scope id has no map entry is ignored. Otherwise the child first
        // receives the strategy and is then made the only visible child.
        viewModel.strategySubject
            .subscribe { strategy ->
                val fragment = strategyFragments[strategy.scope.strategyId]
                fragment?.let {
                    (it as IStrategyFragment<MonitorStrategy>).strategySubject.accept(strategy)
                    showHideFragment(fragment as ISupportFragment)
                }

            }.addTo(disposable)

        // Merges every child's finishModify into one stream. flatMap lets saves run side by side,
        // so a second submit while one is pending is not cancelled. The keyboard is hidden before
        // each save starts.
        Observable.merge(strategyFragments.entries.map { it.value.finishModify })
            .flatMap {
                hideSoftInput()
                viewModel.saveStrategy(it)
            }.subscribe {
                Log.d(TAG, " error msg =  ${it.message}")
                // On success, if a ChooseMonitorFragment is on the stack, the stack is popped back
                // to MainFragment, which stays. Otherwise only this fragment is popped, and inside
                // FragmentBaseActivity the activity also gets a back press.
                when {
                    it.isSuccess -> {
                        if (findFragment(ChooseMonitorFragment::class.java) != null) {
                            popTo(MainFragment::class.java, false)
                        } else {
                            pop()
                            if (activity is FragmentBaseActivity) {
                                activity?.onBackPressed()
                            }
                        }
                    }

                    else -> {
                        Log.d(TAG, "isFail ${it.message}")
                        // 啟用條件數量達上限時，以伺服器回傳的訊息文字判斷
                        if(it.message == "該會員的啟用條件數量已達上限。"){
                            MessageDialog(requireContext())
                                .setMessage(getString(R.string.over_50_msg_monitor))
                                .apply { addButton(getString(R.string.i_know), MessageDialog.ButtonStyle.CANCEL, action = {

                                }) }.create().show()
                        }else{
                            Toast.makeText(requireContext(), R.string.monitor_activate_fail, Toast.LENGTH_SHORT)
                                .show()
                        }


                    }
                }


            }.addTo(disposable)
    }

    /**
     * Connects the navigation back button, the strategy info page and the strategy picker.
     */
    private fun setListeners() {
        requireView().findViewById<Navigation>(R.id.navigation).apply {
            leftButtonClickListener = View.OnClickListener {
                pop()
            }
        }
        requireView().findViewById<Button>(R.id.strategy_info_button).setOnClickListener {
            start(StrategyInfoFragment.newInstance())
        }

        requireView().findViewById<Button>(R.id.change_strategy_button).setOnClickListener {
            // The picker gets the pro state from UserService's auth state and starts on the
            // current scope. A chosen scope goes to viewModel.change, and the upgrade callback
            // opens the subscription page from this fragment.
            StrategySelectFragment.newInstance(UserService.instance.authState.isPro()).apply {
                defaultStrategy = viewModel.currentStrategyScope
                clickedStrategy = { viewModel.change(it) }
                trialUpgrade = { IAPHelper.showSubscriptionPage(this@MonitorEditorFragment) }
            }.show(parentFragmentManager, "strategy_select")

        }
    }



}
