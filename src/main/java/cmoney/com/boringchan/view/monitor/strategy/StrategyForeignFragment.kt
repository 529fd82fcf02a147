/*
 * Builds the editing screen for a foreign net-buy/net-sell monitoring condition on one symbol.
 * newInstance stores the symbol code and name in the arguments. The lazy view model receives those
 * arguments and strategySubject through Koin parameters. onCreateView inflates the layout and
 * wires the listeners, and bindData runs after the enter animation to push view model LiveData
 * into the radio group, the description and the input. Visibility callbacks start and stop the
 * view model around the input's valueSubject. Confirm emits viewModel.operatorStrategy on
 * finishModify only when the input is at least 20.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.custom.IntegerInputView
import cmoney.com.boringchan.view.monitor.StrategyFragment
import cmoney.com.boringchan.viewModel.StrategyForeignViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import kotlin.jvm.JvmStatic

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyForeignFragment : StrategyFragment<MonitorStrategy.ForeignNetBuyNetSell>() {

    /**
     * BehaviorRelay replays its latest value, so subscribers get a default-constructed strategy at
     * once; the view model receives this same relay.
     */
    override val strategySubject: BehaviorRelay<MonitorStrategy.ForeignNetBuyNetSell> = BehaviorRelay.createDefault(MonitorStrategy.ForeignNetBuyNetSell())

    /**
     * PublishSubject does not replay, so a subscriber added after a confirm misses that emission.
     */
    override val finishModify: PublishSubject<MonitorStrategy.ForeignNetBuyNetSell> = PublishSubject.create()

    /**
     * Created on first access, which needs the arguments already set and, because of
     * requireActivity, an attached fragment; missing arguments become empty strings.
     */
    private val viewModel by lazy {
        getViewModel<StrategyForeignViewModel> {
            parametersOf(
                requireActivity().application,
                arguments?.getString("BundleKey:Id") ?: "",
                arguments?.getString("BundleKey:Name") ?: "",
                strategySubject
            )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String): StrategyForeignFragment {
            val detailFragment = StrategyForeignFragment()
            val bundle = Bundle().apply {
                putString("BundleKey:Id", symbolCode)
                // When SymbolService finds no symbol, the name is stored as an empty string rather
                // than null.
                putString("BundleKey:Name", SymbolService.getSymbol(symbolCode)?.name?:"")
            }
            detailFragment.arguments = bundle

            return detailFragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_strategy_base_net_buy_sell, container, false)
        setView(view)
        setListener(view)
        return view
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The observers use viewLifecycleOwner, so they are removed with the view; LiveData hands
        // each new observer its latest value, so values set before the animation ended still reach
        // the widgets.
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        //Set default status.
        this.view?.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.clearCheck()
        // The !! throws if the view is not created or has no input_view.
        viewModel.onVisible(this.view?.findViewById<IntegerInputView>(R.id.input_view)!!.valueSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Counterpart of onVisible in onSupportVisible.
        viewModel.onInVisible()
    }

    private fun setView(itemView: View) {
    }

    private fun bindData() {
        // Each observer skips null values and looks up its widget on every change.
        viewModel.liveDataCheckedRadioId.observe(viewLifecycleOwner, Observer {
            it?.let { checkedId ->
                this.view?.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.check(checkedId)
            }
        })

        viewModel.liveDataDescriptionText.observe(viewLifecycleOwner, Observer {
            it?.let { text ->
                this.view?.findViewById<TextView>(R.id.description_textView)?.text = text
            }
        })

        viewModel.liveDataVolume.observe(viewLifecycleOwner, Observer {
            it?.let { volume ->
                this.view?.findViewById<IntegerInputView>(R.id.input_view)?.value = volume
            }
        })
    }

    private fun setListener(itemView: View) {
        // This fires for user taps and also for programmatic check/clearCheck calls, such as the
        // observer in bindData or clearCheck in onSupportVisible (id -1 once a button was
        // checked).
        itemView.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                viewModel.updateOperator(checkedId)
            }

        itemView.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // A value of 19 only turns the hint red and emits nothing; 20 turns it gray and emits
            // the view model's current strategy.
            if (view!!.findViewById<IntegerInputView>(R.id.input_view).value < 20) {
                view!!.findViewById<TextView>(R.id.tv_hint_input).setTextColor(
                    resources.getColor(
                        R.color.red_ee5142
                    )
                )
            } else {
                view!!.findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.color_gray_9a9a9a))
                finishModify.onNext(viewModel.operatorStrategy)
            }
        }
    }
}
