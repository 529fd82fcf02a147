/*
 * Edits a reach-target alert for one symbol: an Up/Down direction from radio buttons, a deal price
 * and an integer quote change. On each visibility, strategySubject's replayed value is copied into
 * a working strategy and pushed into the three widgets. Their values flow back through a three-way
 * combineLatest that fills the copy and rewrites the description. Confirm emits the copy on
 * finishModify, and all subscriptions are cleared when the fragment is hidden.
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
import cmoney.com.boringchan.model.api.MonitorStrategy.ReachTarget
import cmoney.com.boringchan.model.api.description
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.custom.IntegerInputView
import cmoney.com.boringchan.view.custom.PriceInputView
import cmoney.com.boringchan.view.monitor.StrategyFragment
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

private const val ARG_SYMBOL_CODE = "StrategyReachTargetFragment_symbol_code"
private const val ARG_SYMBOL_NAME = "StrategyReachTargetFragment_symbol_name"

class StrategyReachTargetFragment : StrategyFragment<ReachTarget>() {

    override val strategySubject = BehaviorRelay.createDefault(ReachTarget())
    override val finishModify = PublishSubject.create<ReachTarget>()

    /**
     * Starts as the relay's default instance and is swapped for a copy on every relay emission, so
     * widget edits never mutate the value the relay holds.
     */
    private var strategy: ReachTarget = strategySubject.value!!

    private var symbolCode = ""
    private var symbolName = ""

    /**
     * Last direction chosen; it defaults to Up and survives visibility changes, so it replays on
     * each resubscription.
     */
    private val operatorChecked = BehaviorRelay.createDefault<ReachTarget.UpDown>(ReachTarget.UpDown.Up)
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
        return inflater.inflate(R.layout.fragment_strategy_reach_target, container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // RadioGroup.check does nothing for an already checked id, so clearing first makes the
        // replayed check in bindData reach the listener.
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck()

        // Listeners are set before bindData because the strategy replay checks a button
        // synchronously while subscribing.
        setListeners()
        bindData()
    }

    override fun onSupportInvisible() {
        // Calling clear rather than dispose lets the same container collect the next visibility's
        // subscriptions.
        disposable.clear()

        super.onSupportInvisible()
    }

    private fun bindData() {
        val info = getString(R.string.strategy_reach_target_info)

        // Emits only after both the price and quote inputs have produced a value, since
        // operatorChecked already holds one. Each emission writes all three parts into strategy,
        // so it tracks the widgets even before confirm.
        val linkDisposable = Observables
                .combineLatest(
                        operatorChecked.distinctUntilChanged(),
                        requireView().findViewById<PriceInputView>(R.id.price_input_view).priceSubject.distinctUntilChanged(),
                        requireView().findViewById<IntegerInputView>(R.id.quote_change_input_view).valueSubject.distinctUntilChanged(),
                        { upDown, price, quote ->
                            strategy.upDown = upDown
                            strategy.dealPrice = price.toDouble()
                            strategy.quoteChange = quote.toInt()

                            // Picks the direction wording from the same Up/Down value shown by
                            // upDown.description.
                            val desc = when (upDown) {
                                ReachTarget.UpDown.Up -> {
                                    getString(R.string.more_than_description)
                                }
                                ReachTarget.UpDown.Down -> {
                                    getString(R.string.less_than_description)
                                }
                                else -> {
                                    // Any other direction falls back to the more-than wording.
                                    getString(R.string.more_than_description)
                                }
                            }

                            // The text takes name, code, direction wording, the direction's
                            // description and the quote change, in that order; the deal price is
                            // stored in strategy but not shown in this text.
                            String.format(info, symbolName, symbolCode, desc, upDown.description, quote)
                        }
                ).subscribe {
                    requireView().findViewById<TextView>(R.id.description_textView).text = it
                }
        linkDisposable.addTo(disposable)

        val strategyDisposable = strategySubject.subscribe {
            strategy = it.copy()

            // Any direction other than Up selects price_radioButton.
            if (it.upDown == ReachTarget.UpDown.Up) {
                requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.more_radioButton)
            } else {
                requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.price_radioButton)
            }

            requireView().findViewById<PriceInputView>(R.id.price_input_view).setPrice(it.dealPrice.toString())
            // Restores the quote change alongside the price so all three widgets match the loaded
            // strategy.
            requireView().findViewById<IntegerInputView>(R.id.quote_change_input_view).value = it.quoteChange
        }
        strategyDisposable.addTo(disposable)
    }

    private fun setListeners() {
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).setOnCheckedChangeListener { _, checkedId ->

            when (checkedId) {
                // Only these two ids map to a direction; the -1 from clearCheck matches neither,
                // leaving operatorChecked at its last value.
                R.id.more_radioButton -> {
                    operatorChecked.accept(ReachTarget.UpDown.Up)
                }
                R.id.price_radioButton -> {
                    operatorChecked.accept(ReachTarget.UpDown.Down)
                }
            }
        }

        requireView().findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // Emits the working copy itself, holding whatever the widgets last wrote into it.
            finishModify.onNext(strategy)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String) = StrategyReachTargetFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_SYMBOL_CODE, symbolCode)
                // The name is resolved once at creation; an unknown symbol stores an empty name.
                putString(ARG_SYMBOL_NAME, SymbolService.getSymbol(symbolCode)?.name ?: "")
            }
        }
    }
}
