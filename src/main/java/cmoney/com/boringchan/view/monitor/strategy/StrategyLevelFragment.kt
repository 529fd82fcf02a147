/*
 * A screen for editing a price-level monitoring strategy for one symbol. newInstance stores the
 * symbol code and name as arguments, and onCreate reads them back. Each time the fragment becomes
 * visible, it attaches radio listeners that push operator, date range and direction into relays.
 * It also binds two streams: one joins the relays into the description text and writes them into
 * the working strategy, and the other checks radio buttons to match values from strategySubject.
 * The confirm button emits the working strategy on finishModify, and the subscriptions are cleared
 * when the fragment becomes invisible or its view is destroyed.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import cmoney.com.boringchan.App
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.model.api.description
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.monitor.StrategyFragment

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

/**
 * Bundle keys for the symbol code and the symbol name resolved at creation time.
 */
private const val ARG_SYMBOL_CODE = "StrategyLevelFragment_symbol_code"
private const val ARG_SYMBOL_NAME = "StrategyLevelFragment_symbol_name"

/** Localized label of the date range, used in the strategy description text. */
val MonitorStrategy.DateRange.description: String
    get() {
        val context = App.appContext
        return when (this) {
            MonitorStrategy.DateRange.Today -> context.getString(R.string.today)
            MonitorStrategy.DateRange.Yesterday -> context.getString(R.string.date_range_1_day)
            MonitorStrategy.DateRange.TwoDays -> context.getString(R.string.date_range_2_day)
            MonitorStrategy.DateRange.ThreeDays -> context.getString(R.string.date_range_3_day)
            MonitorStrategy.DateRange.FiveDays -> context.getString(R.string.date_range_5_day)
            MonitorStrategy.DateRange.TenDays -> context.getString(R.string.date_range_10_day)
            MonitorStrategy.DateRange.TwentyDays -> context.getString(R.string.date_range_20_day)
        }
    }

class StrategyLevelFragment : StrategyFragment<MonitorStrategy.Level>() {

    /**
     * Created with a default value, so each subscriber gets the current strategy at once, and the
     * strategy field below can read value without a null.
     */
    override val strategySubject: BehaviorRelay<MonitorStrategy.Level> = BehaviorRelay.createDefault(MonitorStrategy.Level())

    override val finishModify: PublishSubject<MonitorStrategy.Level> = PublishSubject.create()

    companion object {
        fun newInstance(symbolCode: String) =
                StrategyLevelFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_SYMBOL_CODE, symbolCode)
                        // The name is looked up once, when the fragment is built, and is stored as
                        // an empty string when the symbol is unknown.
                        val symbolName = SymbolService.getSymbol(symbolCode)?.name ?: ""
                        putString(ARG_SYMBOL_NAME, symbolName)
                    }
                }
    }

    /**
     * This relies on strategySubject being declared, and so initialized, above this line.
     */
    private var strategy = strategySubject.value!!

    private var symbolCode = ""

    private var symbolName = ""

    /**
     * The three relays start with defaults, so combineLatest emits a description before the user
     * picks anything.
     */
    private val operatorChecked = BehaviorRelay.createDefault<MonitorStrategy.Operator>(MonitorStrategy.Operator.MoreThan)

    private val dateRangeChecked = BehaviorRelay.createDefault(MonitorStrategy.DateRange.Yesterday)

    private val directionChecked = BehaviorRelay.createDefault(MonitorStrategy.Level.Direction.Max)

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            symbolCode = it.getString(ARG_SYMBOL_CODE) ?: ""
            symbolName = it.getString(ARG_SYMBOL_NAME) ?: ""
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_strategy_level, container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // RadioGroup ignores a check on a button that is already checked. Clearing the operator
        // group first means the check from strategySubject is a real change that reaches
        // operatorChecked. The -1 id from clearCheck matches no branch in the listener.
        view!!.findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck()
        // Listeners must be set before bindData, because strategySubject replays at subscribe time
        // and its check calls only reach the relays through these listeners.
        setListeners()
        bindData()
    }

    override fun onSupportInvisible() {
        // clear keeps the CompositeDisposable reusable, so the next onSupportVisible can bind
        // again without stacking duplicate subscriptions.
        disposable.clear()
        super.onSupportInvisible()
    }

    private fun bindData() {
        val format = getString(R.string.strategy_level_info)

        // Emits whenever any selection changes and all three have a value. distinctUntilChanged
        // drops repeats, such as a check on a group that ends up with the same choice.
        Observables
                .combineLatest(
                        operatorChecked.distinctUntilChanged(),
                        dateRangeChecked.distinctUntilChanged(),
                        directionChecked.distinctUntilChanged()
                ) { operator, range, direction ->
                    strategy = strategy.apply {
                        this.operator = operator
                        this.range = range
                        this.priceDirection = direction
                    }
                    // The format arguments are, in order, name, code, operator, range and
                    // direction.
                    return@combineLatest String.format(
                            format,
                            symbolName,
                            symbolCode,
                            operator.description,
                            range.description,
                            direction.description
                    )
                }
                .subscribe {
                    view!!.findViewById<TextView>(R.id.description_textView).text = it
                }
                .addTo(disposable)

        strategySubject
                .subscribe {
                    // The checks below fire the listeners, which feed the relays and in turn
                    // overwrite strategy's fields through the combineLatest block.
                    strategy = it.copy()
                    if (it.operator == MonitorStrategy.Operator.MoreThan) {
                        view!!.findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.more_than_radioButton)
                    } else {
                        view!!.findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.less_than_radioButton)
                    }
                    // Only four ranges have buttons. For example, a strategy with TenDays checks
                    // radio_yesterday, the listener accepts Yesterday, and strategy.range becomes
                    // Yesterday.
                    when (it.range) {
                        MonitorStrategy.DateRange.Yesterday -> view!!.findViewById<RadioGroup>(R.id.date_range_group).check(R.id.radio_yesterday)
                        MonitorStrategy.DateRange.TwoDays -> view!!.findViewById<RadioGroup>(R.id.date_range_group).check(R.id.radio_two_days)
                        MonitorStrategy.DateRange.ThreeDays -> view!!.findViewById<RadioGroup>(R.id.date_range_group).check(R.id.radio_three_days)
                        MonitorStrategy.DateRange.FiveDays -> view!!.findViewById<RadioGroup>(R.id.date_range_group).check(R.id.radio_five_days)
                        else -> view!!.findViewById<RadioGroup>(R.id.date_range_group).check(R.id.radio_yesterday)
                    }
                    if (it.priceDirection == MonitorStrategy.Level.Direction.Max) {
                        view!!.findViewById<RadioGroup>(R.id.direction_group).check(R.id.radio_max)
                    } else {
                        view!!.findViewById<RadioGroup>(R.id.direction_group).check(R.id.radio_min)
                    }
                }
                .addTo(disposable)
    }

    private fun setListeners() {
        // Ids that match no branch, such as -1 after clearCheck, leave the relay unchanged.
        view!!.findViewById<RadioGroup>(R.id.operator_radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.more_than_radioButton -> operatorChecked.accept(MonitorStrategy.Operator.MoreThan)
                R.id.less_than_radioButton -> operatorChecked.accept(MonitorStrategy.Operator.LessThan)
            }
        }

        view!!.findViewById<RadioGroup>(R.id.date_range_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_yesterday -> dateRangeChecked.accept(MonitorStrategy.DateRange.Yesterday)
                R.id.radio_two_days -> dateRangeChecked.accept(MonitorStrategy.DateRange.TwoDays)
                R.id.radio_three_days -> dateRangeChecked.accept(MonitorStrategy.DateRange.ThreeDays)
                R.id.radio_five_days -> dateRangeChecked.accept(MonitorStrategy.DateRange.FiveDays)
            }
        }

        view!!.findViewById<RadioGroup>(R.id.direction_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_max -> directionChecked.accept(MonitorStrategy.Level.Direction.Max)
                R.id.radio_min -> directionChecked.accept(MonitorStrategy.Level.Direction.Min)
            }
        }

        view!!.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // Emits the working strategy object itself, as built from the latest selections.
            finishModify.onNext(strategy)
        }
    }

    override fun onDestroyView() {
        // The subscriptions call view!!, so they must not outlive the view.
        disposable.clear()
        super.onDestroyView()
    }
}
