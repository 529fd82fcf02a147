/*
 * Builds the form for a strategy that watches for a symbol breaking its high or low, and emits the
 * finished strategy when the user confirms. newInstance puts the symbol code and its looked-up
 * name into the arguments. The lazily built view model receives the application, those strings and
 * strategySubject. Two radio groups, one for the break option and one for the day option, forward
 * their selections to the view model, and LiveData observers write values back to them. The
 * observers attach only after the enter animation. Show and hide events are passed on as onVisible
 * and onInVisible.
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
import cmoney.com.boringchan.view.monitor.StrategyFragment
import cmoney.com.boringchan.viewModel.StrategyBreakHighOrLowViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyBreakHighOrLowFragment : StrategyFragment<MonitorStrategy.BreakHighestOrLowest>() {

    /**
     * Seeded with a default BreakHighestOrLowest, so subscribers receive a strategy immediately;
     * the relay is shared with the view model through its constructor parameters.
     */
    override val strategySubject = BehaviorRelay.createDefault(MonitorStrategy.BreakHighestOrLowest())

    /**
     * Delivers the confirmed strategy only to observers that are subscribed when the confirm
     * button is pressed.
     */
    override val finishModify = PublishSubject.create<MonitorStrategy.BreakHighestOrLowest>()

    /**
     * Created on first access; missing arguments fall back to empty strings.
     */
    private val viewModel: StrategyBreakHighOrLowViewModel by lazy {
        getViewModel<StrategyBreakHighOrLowViewModel> {
            val id = arguments?.getString("BundleKey:Id") ?: ""
            val name = arguments?.getString("BundleKey:Name") ?: ""

            parametersOf(requireActivity().application, id, name, strategySubject)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String): StrategyBreakHighOrLowFragment {
            val symbolInfo = SymbolService.getSymbol(symbolCode)
            // An unknown symbol code gives an empty name instead of an error.
            val name = symbolInfo?.name ?: ""

            val args = Bundle().apply {
                putString("BundleKey:Id", symbolCode)
                putString("BundleKey:Name", name)
            }
            val fragment = StrategyBreakHighOrLowFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_strategy_break_high_or_low, container, false)

        setView(view)
        setListener(view)

        return view
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Both groups are cleared before onVisible; each clearCheck sends -1 to its group's
        // listener, so updateBreakOption and updateDayOption each receive -1 here.
        requireView().findViewById<RadioGroup>(R.id.rg_break_options).clearCheck()
        requireView().findViewById<RadioGroup>(R.id.rg_day_options).clearCheck()
        viewModel.onVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        viewModel.onInVisible()
    }

    private fun setView(view: View) {
    }

    private fun bindData() {
        // Each observer skips null values and otherwise checks the matching radio id, which in
        // turn triggers the listener set in setListener.
        viewModel.liveDataBreakOptionsCheckedId.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<RadioGroup>(R.id.rg_break_options).check(it)
            }
        })

        viewModel.liveDataDayOptionsCheckedId.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<RadioGroup>(R.id.rg_day_options).check(it)
            }
        })

        viewModel.liveDataDescriptionText.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.description_textView).text = it
            }
        })
    }

    private fun setListener(view: View) {
        // This listener also fires when liveDataBreakOptionsCheckedId checks a button
        // programmatically.
        view.findViewById<RadioGroup>(R.id.rg_break_options).setOnCheckedChangeListener { radioGroup, optionId ->
            viewModel.updateBreakOption(optionId)
        }

        view.findViewById<RadioGroup>(R.id.rg_day_options).setOnCheckedChangeListener { radioGroup, optionId ->
            viewModel.updateDayOption(optionId)
        }

        // Unlike the bid-price form, confirmation emits the view model's strategy with no input
        // check.
        view.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            finishModify.onNext(viewModel.strategy)
        }
    }

}
