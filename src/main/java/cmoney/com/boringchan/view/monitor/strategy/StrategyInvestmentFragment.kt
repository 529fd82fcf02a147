/*
 * Builds the editing screen for an investment net-buy/net-sell monitoring condition on a single
 * symbol, reusing the shared net-buy/sell layout. The symbol code and name go into the arguments
 * through newInstance, then into the lazily created view model together with strategySubject.
 * Listeners are set when the view is inflated. LiveData is bound once the enter animation ends,
 * and the view model is started and stopped as the fragment becomes visible or hidden. A confirm
 * press emits the view model's strategy on finishModify when the entered value reaches 20.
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
import cmoney.com.boringchan.viewModel.StrategyInvestmentViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import kotlin.jvm.JvmStatic

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyInvestmentFragment : StrategyFragment<MonitorStrategy.InvestmentNetBuyNetSell>() {

    /**
     * Seeded with a default-constructed strategy, which the relay replays to each new subscriber,
     * the view model included.
     */
    override val strategySubject: BehaviorRelay<MonitorStrategy.InvestmentNetBuyNetSell> = BehaviorRelay.createDefault(MonitorStrategy.InvestmentNetBuyNetSell())

    /**
     * Emits only from a confirm press that passes the check, with no replay for late subscribers.
     */
    override val finishModify: PublishSubject<MonitorStrategy.InvestmentNetBuyNetSell> = PublishSubject.create()

    /**
     * Built on first use with Koin parameters; requireActivity throws if the fragment is detached
     * at that moment, and absent arguments fall back to empty strings.
     */
    private val viewModel by lazy {
        getViewModel<StrategyInvestmentViewModel> {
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
        fun newInstance(symbolCode: String): StrategyInvestmentFragment {
            val detailFragment = StrategyInvestmentFragment()
            val bundle = Bundle().apply {
                putString("BundleKey:Id", symbolCode)
                // The name falls back to an empty string when no symbol matches the code.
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
        // Binding here, tied to viewLifecycleOwner, means observers stop with the view and still
        // receive the latest value LiveData held before they were added.
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        //Set default status.
        this.view?.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.clearCheck()
        // The radio group is cleared before the view model starts; the forced unwrap fails if the
        // view or input_view is absent.
        viewModel.onVisible(this.view?.findViewById<IntegerInputView>(R.id.input_view)!!.valueSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Stops what onVisible started while the fragment is hidden.
        viewModel.onInVisible()
    }

    private fun setView(itemView: View) {

    }

    private fun bindData() {
        // Null values are ignored by every observer here.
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

        // This observer reads liveDataInitVolume, the initial value for the input.
        viewModel.liveDataInitVolume.observe(viewLifecycleOwner, Observer {
            it?.let { volume ->
                this.view?.findViewById<IntegerInputView>(R.id.input_view)?.value = volume
            }
        })
    }

    private fun setListener(itemView: View) {
        // Programmatic changes also reach updateOperator, including the observer's
        // check(checkedId) and clearCheck, which reports -1 if a button was checked.
        itemView.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                viewModel.updateOperator(checkedId)
            }

        itemView.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // With 15 entered the hint turns red and nothing is sent; with 25 it turns gray and
            // operatorStrategy goes out on finishModify.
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
