/*
 * Shows and edits a total-price monitoring strategy for one symbol, handing the confirmed strategy
 * to whoever listens on `finishModify`. The current strategy lives in `strategySubject`, and that
 * same relay is passed into the view model, which reads and updates it. User choices go one way:
 * radio changes go to `updateOperator`, and the input's value stream is handed over in
 * `onSupportVisible`. The view model's LiveData go the other way, restoring the checked radio,
 * description and initial price once the enter animation ends. Confirm emits only when the entered
 * integer is at least 1; otherwise it reveals a hint.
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
import cmoney.com.boringchan.viewModel.StrategyTotalPriceViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyTotalPriceFragment : StrategyFragment<MonitorStrategy.TotalPrice>() {

    /**
     * Seeded with a default strategy so any subscriber, including the view model, gets a value
     * straight away.
     */
    override val strategySubject = BehaviorRelay.createDefault(
        MonitorStrategy.TotalPrice()
    )

    /**
     * Emits once per accepted confirm press, with whatever strategy the view model holds at that
     * moment.
     */
    override val finishModify = PublishSubject.create<MonitorStrategy.TotalPrice>()

    /**
     * Lazy so the view model is built on first use, after `newInstance` has attached the
     * arguments; the first use must come while an activity is attached, since `requireActivity`
     * throws otherwise.
     */
    private val viewModel: StrategyTotalPriceViewModel by lazy {
        getViewModel<StrategyTotalPriceViewModel> {
            val symbolId = arguments?.getString("BundleKey:Id") ?: ""
            val symbolName = arguments?.getString("BundleKey:Name") ?: ""
            val application = requireActivity().application
            // Koin passes these values by position, so their order must match what the view
            // model's definition takes.
            parametersOf(application, symbolId, symbolName, strategySubject)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_strategy_total_price, container, false)
        setView(view)
        setListener(view)
        return view
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Observers are attached only after the enter transition, so restored values are not
        // pushed into the views mid-animation.
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // `clearCheck` notifies the checked-change listener with id -1, so `updateOperator`
        // receives -1 each time the page becomes visible, before the view model re-checks a saved
        // operator.
        view!!.findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck()
        // Paired with `onInVisible` below: the view model gets the input stream each time the page
        // shows and is told when it hides.
        viewModel.onVisible(view!!.findViewById<IntegerInputView>(R.id.input_view).valueSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    private fun setView(view: View) {

    }

    private fun bindData() {
        // Observing with the fragment as owner ties delivery to its lifecycle, so updates stop
        // once it is destroyed.
        viewModel.liveDataCheckedRadioId.observe(this, Observer {
            it?.let { checkedId ->
                view!!.findViewById<RadioGroup>(R.id.operator_radioGroup).check(checkedId)
            }
        })

        viewModel.liveDataDescriptionText.observe(this, Observer {
            it?.let { description ->
                val textView = view!!.findViewById<TextView>(R.id.description_textView)
                textView.text = description
            }
        })

        viewModel.liveDataInitPrice.observe(this, Observer {
            it?.let { price ->
                val inputView = view!!.findViewById<IntegerInputView>(R.id.input_view)
                inputView.value = price
            }
        })
    }

    private fun setListener(view: View) {
        // The second lambda argument is the checked id, not a view; it is -1 after `clearCheck`.
        view.findViewById<RadioGroup>(R.id.operator_radioGroup)
            .setOnCheckedChangeListener { radioGroup, radioButton ->
                viewModel.updateOperator(radioButton)
            }

        view.findViewById<Button>(R.id.confirm_radioButton)
            .setOnClickListener {
                // 按下確認時的檢查
                val inputView = view.findViewById<IntegerInputView>(R.id.input_view)
                // For example, an input of 0 shows the hint and emits nothing, while 1 emits the
                // strategy.
                if (inputView.value >= 1){
                    finishModify.onNext(viewModel.strategy)
                }else{
                    val hintView = view.findViewById<TextView>(R.id.tv_hint_input)
                    hintView.visibility = View.VISIBLE
                }
            }
    }

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String): StrategyTotalPriceFragment {
            return StrategyTotalPriceFragment().apply {
                arguments = Bundle().apply {
                    putString("BundleKey:Id", symbolCode)
                    val name = SymbolService.getSymbol(symbolCode)?.name ?: ""
                    putString("BundleKey:Name", name)
                }
            }
        }
    }
}
