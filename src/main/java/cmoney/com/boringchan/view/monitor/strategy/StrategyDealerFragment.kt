/*
 * Lets the user set a dealer net-buy or net-sell threshold for one symbol and returns the result
 * through finishModify. Its setup matches the deal-quantity screen: newInstance puts the symbol
 * code and name into the arguments, and a lazy view model receives them along with
 * strategySubject. A radio group picks buy or sell and forwards the checked id to updateOperator.
 * LiveData from the view model restores the checked id, the description and the initial value. The
 * confirm button emits operatorStrategy only when the input is at least 20, and it colours the
 * hint red or gray to match.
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
import cmoney.com.boringchan.viewModel.StrategyDealerViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * A simple [Fragment] subclass.
 *
 */
class StrategyDealerFragment : StrategyFragment<MonitorStrategy.DealerNetBuyNetSell>() {


    /**
     * Begins as a default DealerNetBuyNetSell, and this same relay is passed to the view model as
     * the last injection parameter.
     */
    override val strategySubject =
        BehaviorRelay.createDefault(MonitorStrategy.DealerNetBuyNetSell())
    override val finishModify = PublishSubject.create<MonitorStrategy.DealerNetBuyNetSell>()

    /**
     * Evaluated once, when the lazy view model is first created; missing arguments become empty
     * strings, and requireActivity throws if the fragment is detached at that time.
     */
    private val parameters = {
        val symbolCode = arguments?.getString("BundleKey:Id") ?: ""
        val name = arguments?.getString("BundleKey:Name") ?: ""
        parametersOf(requireActivity().application, symbolCode, name, strategySubject)
    }

    private val viewModel: StrategyDealerViewModel by lazy {
        getViewModel<StrategyDealerViewModel>() { parameters() }
    }

    companion object {

        @JvmStatic
        fun newInstance(symbolCode: String): StrategyDealerFragment =
            StrategyDealerFragment().apply {
                // The name falls back to an empty string when SymbolService has no symbol for the
                // code.
                arguments = Bundle().apply {
                    putString("BundleKey:Id", symbolCode)
                    putString(
                        "BundleKey:Name",
                        SymbolService.getSymbol(symbolCode)?.name ?: ""
                    )
                }
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_strategy_base_net_buy_sell,
            container,
            false
        )?.apply {
            // setListener works on the inflated view directly because requireView cannot be used
            // until onCreateView returns.
            setView(this)
            setListener(this)
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Observers bind to viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered only after the enter animation has finished.
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // If a button was checked, clearCheck fires the change listener with -1, so updateOperator
        // receives -1 before the view model gets the input stream.
        requireView().findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.clearCheck()
        viewModel.onVisible(requireView().findViewById<IntegerInputView>(R.id.input_view).valueSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    private fun setView(view: View) {

    }

    private fun bindData() {

        //checkedRadioId
        viewModel.liveDataCheckedRadioId.observe(viewLifecycleOwner, Observer {
            it?.let {
                // check(it) also fires the change listener, so restoring the id calls
                // updateOperator with that same id.
                requireView().findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.check(it)
            }
        })

        viewModel.liveDataDescriptionText.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<TextView>(R.id.description_textView)?.text = it
            }
        })

        viewModel.liveDataInitPrice.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<IntegerInputView>(R.id.input_view).value = it
            }
        })
    }

    private fun setListener(view: View) {

        // Each checked-id change, including -1 from clearCheck, goes straight to the view model.
        view.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                viewModel.updateOperator(checkedId)
            }

        view.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // For example, 19 turns the hint red and emits nothing, while 25 turns it gray and
            // emits operatorStrategy.
            if (requireView().findViewById<IntegerInputView>(R.id.input_view).value < 20) {
                requireView().findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.red_ee5142))
                return@setOnClickListener
            } else {
                requireView().findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.color_gray_9a9a9a))
            }
            // Sends operatorStrategy, not the strategySubject value, to whoever listens on
            // finishModify.
            finishModify.onNext(viewModel.operatorStrategy)
        }
    }
}
