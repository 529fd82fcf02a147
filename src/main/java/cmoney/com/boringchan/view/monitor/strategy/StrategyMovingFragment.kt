/*
 * Edits a moving-type monitor strategy for one symbol and shows a live text description of it. A
 * strategy emitted by strategySubject is copied into a private working object and pushed into the
 * views and into three relays for buy date, direction and percentage. The date picker, radio group
 * and edit text feed the same relays. A combineLatest over them writes each value back into the
 * working copy and rebuilds the description. Subscriptions are made when the fragment becomes
 * visible and cleared when it becomes invisible or its view is destroyed, and confirm emits the
 * working copy through finishModify.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.model.api.MonitorStrategy
import cmoney.com.boringchan.utility.DefaultTextWatcher
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.monitor.StrategyFragment
import cmoney.com.boringchan.view.monitor.calendar.CalendarDialogFragment
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_strategy_move.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

private const val ARG_SYMBOL_CODE = "StrategyMovingFragment_symbol_code"

private const val ARG_SYMBOL_NAME = "StrategyMovingFragment_symbol_name"

class StrategyMovingFragment : StrategyFragment<MonitorStrategy.Moving>() {

    companion object {

        @JvmStatic
        fun newInstance(symbolCode: String): StrategyMovingFragment =
                StrategyMovingFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_SYMBOL_CODE, symbolCode)
                        // The name is looked up once, when the fragment is created, and falls back
                        // to an empty string when SymbolService has no symbol for the code.
                        putString(ARG_SYMBOL_NAME, SymbolService.getSymbol(symbolCode)?.name ?: "")
                    }
                }
    }

    /**
     * It starts with a default value, which the non-null assertion on the next field depends on.
     */
    override val strategySubject: BehaviorRelay<MonitorStrategy.Moving> = BehaviorRelay.createDefault(MonitorStrategy.Moving())

    override val finishModify: PublishSubject<MonitorStrategy.Moving> = PublishSubject.create()

    /**
     * This starts as the relay's own default instance. Each emission from strategySubject replaces
     * it with a copy, so edits never touch the object the relay holds.
     */
    private var strategy: MonitorStrategy.Moving = strategySubject.value!!

    private var symbolCode = ""

    private var symbolName = ""

    /**
     * This relay and percentageChanged have no initial value, so combineLatest shows no
     * description until the strategySubject subscription feeds both of them.
     */
    private val buyDateChanged = BehaviorRelay.create<Date>()

    private val directionChecked = BehaviorRelay.createDefault(MonitorStrategy.Moving.Direction.Long)

    private val percentageChanged = BehaviorRelay.create<Int>()

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            symbolCode = it.getString(ARG_SYMBOL_CODE) ?: ""
            symbolName = it.getString(ARG_SYMBOL_NAME) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_strategy_move, container, false)
    }

    /**
     * Views and bindings are wired again each time the fragment becomes visible. The clear in
     * onSupportInvisible keeps subscriptions from piling up.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        setListeners()
        bindData()
    }

    override fun onSupportInvisible() {
        disposable.clear()

        super.onSupportInvisible()
    }

    private fun bindData() {
        // bind information
        val formatInfo = getString(R.string.strategy_moving_info)
        // Each relay is filtered by distinctUntilChanged. A value that is set both by the strategy
        // binding and by the view listener it triggers therefore reaches the combiner only once.
        Observables.combineLatest(buyDateChanged.distinctUntilChanged(),
                                  directionChecked.distinctUntilChanged(),
                                  percentageChanged.distinctUntilChanged()) { date, direction, percentage ->
            strategy.buyDate = date
            strategy.direction = direction
            strategy.percentage = percentage

            val directionString = when (direction) {
                MonitorStrategy.Moving.Direction.Long -> getString(R.string.lower)

                MonitorStrategy.Moving.Direction.Short -> getString(R.string.higher)

                else -> getString(R.string.equal)
            }

            val priceCompareString = when (direction) {
                MonitorStrategy.Moving.Direction.Long -> getString(R.string.highest_price)

                MonitorStrategy.Moving.Direction.Short -> getString(R.string.lowest_price)

                else -> ""
            }

            val arrowImage = when (direction) {
                MonitorStrategy.Moving.Direction.Long -> getString(R.string.strategy_moving_long)

                MonitorStrategy.Moving.Direction.Short -> getString(R.string.strategy_moving_short)

                else -> ""
            }

            // The argument order must match the placeholders in strategy_moving_info: name, code,
            // direction text, price text, arrow text, percentage.
            String.format(formatInfo, symbolName, symbolCode, directionString, priceCompareString, arrowImage, percentage)
        }
                .subscribe {
                    description_textView.text = it
                }
                .addTo(disposable)

        strategySubject
                .subscribe { strategy ->
                    this.strategy = strategy.copy()

                    // bind data
                    tv_buyDate_selector.text = SimpleDateFormat(getString(R.string.strategy_moving_date_format), Locale.TAIWAN)
                            .format(strategy.buyDate)
                    buyDateChanged.accept(strategy.buyDate)

                    // Calling check here fires the checked-change listener set in setListeners, so
                    // directionChecked may get the same value twice. The repeat is dropped.
                    when (strategy.direction) {
                        MonitorStrategy.Moving.Direction.Long -> direction_group.check(R.id.radio_Long)

                        MonitorStrategy.Moving.Direction.Short -> direction_group.check(R.id.radio_short)

                        else -> {

                        }
                    }
                    directionChecked.accept(strategy.direction)

                    // setText triggers the text watcher, which accepts the same percentage again.
                    percentage_editText.setText(strategy.percentage.toString())
                    percentageChanged.accept(strategy.percentage)
                }.addTo(disposable)
    }

    private fun setListeners() {
        tv_buyDate_selector.toRxClick()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // The picker opens at the working copy's date, which the combiner keeps
                    // current.
                    val datePicker = CalendarDialogFragment.newInstance(strategy.buyDate)
                    datePicker.addFinishCallBack(object : CalendarDialogFragment.IDeliverDate {
                        override fun finishSetting(date: Date) {
                            buyDateChanged.accept(date)
                            // Only the label is set directly. The chosen date reaches
                            // strategy.buyDate through buyDateChanged and the combiner.
                            tv_buyDate_selector.text = SimpleDateFormat(getString(R.string.strategy_moving_date_format), Locale.TAIWAN)
                                    .format(date)
                        }
                    })
                    datePicker.show(parentFragmentManager, "datePicker")
                }
                .addTo(disposable)

        // Checked ids other than the two direction buttons leave the direction unchanged.
        direction_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_Long -> directionChecked.accept(MonitorStrategy.Moving.Direction.Long)

                R.id.radio_short -> directionChecked.accept(MonitorStrategy.Moving.Direction.Short)
            }
        }

        percentage_editText.addTextChangedListener(DefaultTextWatcher {
            // Empty or non-numeric text, such as "" or "12a", becomes 0.
            val percentage = it.toString().toIntOrNull()
            percentageChanged.accept(percentage ?: 0)
        })

        confirm_radioButton.setOnClickListener {
            // Emits the working object itself, holding whatever the combiner last wrote into it.
            finishModify.onNext(strategy)
        }
    }

    override fun onDestroyView() {
        disposable.clear()

        super.onDestroyView()
    }
}
