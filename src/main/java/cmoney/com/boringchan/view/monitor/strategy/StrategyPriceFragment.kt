/*
 * Edits a price-alert strategy for one symbol: a comparison operator picked by radio buttons and a
 * deal price typed into a PriceInputView. Each time the fragment becomes visible,
 * strategySubject's replayed value is copied into a working strategy and pushed into the widgets.
 * Widget changes then flow back through combineLatest into that copy and into the description
 * text. Confirm emits the copy on finishModify, and subscriptions last only while the fragment is
 * visible.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.model.api.MonitorStrategy.Operator
import cmoney.com.boringchan.model.api.MonitorStrategy.Price
import cmoney.com.boringchan.model.api.description
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.custom.PriceInputView
import cmoney.com.boringchan.view.monitor.StrategyFragment
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

private const val ARG_SYMBOL_CODE = "StrategyPriceFragment_symbol_code"
private const val ARG_SYMBOL_NAME = "StrategyPriceFragment_symbol_name"

class StrategyPriceFragment : StrategyFragment<Price>() {

    override val strategySubject = BehaviorRelay.createDefault(Price())
    override val finishModify = PublishSubject.create<Price>()

    /**
     * Working copy edited by the widgets; each relay emission replaces it with a copy, so edits
     * never mutate the value the relay holds.
     */
    private var strategy: Price = strategySubject.value!!

    private var symbolCode = ""
    private var symbolName = ""

    private val operatorChecked = BehaviorRelay.createDefault<Operator>(Operator.MoreOrEqual)
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { bundle ->
            bundle.getString(ARG_SYMBOL_CODE).let {
                symbolCode = it ?: ""
            }
            bundle.getString(ARG_SYMBOL_NAME).let {
                symbolName = it ?: ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_strategy_price, container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // RadioGroup.check does nothing for an id that is already checked, so clearing first makes
        // the replayed check in bindData reach the listener again.
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck()

        // Listeners go first because subscribing in bindData replays the strategy and checks a
        // button at once.
        setListeners()
        bindData()
    }

    override fun onSupportInvisible() {
        // Calling clear rather than dispose keeps the container usable for the next
        // onSupportVisible.
        disposable.clear()

        super.onSupportInvisible()
    }

    private fun bindData() {
        val info = getString(R.string.strategy_price_info)

        // Emits once the price input has produced a value, since operatorChecked already holds
        // one; each pair is written into strategy and formatted as name, code, operator
        // description and price, in that order.
        val linkDisposable = Observables
                .combineLatest(
                        operatorChecked.distinctUntilChanged(),
                        requireView().findViewById<PriceInputView>(R.id.price_input_view).priceSubject.distinctUntilChanged(),
                        { operator, price ->

                            strategy.operator = operator
                            strategy.dealPrice = price.toDouble()

                            String.format(info, symbolName, symbolCode, operator.description, price)
                        }
                ).subscribe {
                    requireView().findViewById<TextView>(R.id.description_textView).text = it
                }
        linkDisposable.addTo(disposable)

        val strategyDisposable = strategySubject.subscribe {
            strategy = it.copy()

            // Any operator other than MoreOrEqual selects price_radioButton.
            if (it.operator == MonitorStrategy.Operator.MoreOrEqual) {
                requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.more_radioButton)
            } else {
                requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.price_radioButton)
            }

            requireView().findViewById<PriceInputView>(R.id.price_input_view).setPrice(it.dealPrice.toString())
        }
        strategyDisposable.addTo(disposable)
    }

    private fun setListeners() {
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).setOnCheckedChangeListener { _, checkedId ->

            when (checkedId) {
                // The -1 sent by clearCheck matches neither button, so operatorChecked keeps its
                // last value.
                R.id.more_radioButton -> {
                    operatorChecked.accept(Operator.MoreOrEqual)
                }
                R.id.price_radioButton -> {
                    operatorChecked.accept(Operator.LessOrEqual)
                }
            }
        }

        requireView().findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            finishModify.onNext(strategy)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String) = StrategyPriceFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_SYMBOL_CODE, symbolCode)
                // The name is looked up once here; an unknown symbol stores an empty name.
                putString(ARG_SYMBOL_NAME, SymbolService.getSymbol(symbolCode)?.name ?: "")
            }
        }
    }
}
