/*
 * Lets the user build a moving-average-line monitoring rule for one symbol. Three radio groups
 * pick the comparison operator, the K-line period and the MA length, and a confirm button emits
 * the edited rule through finishModify. Each radio change goes into its own relay, and
 * combineLatest over the three relays writes the picks into a working strategy and shows a
 * formatted description. When strategySubject emits, the working strategy is replaced and the
 * radio groups are checked to match, which feeds the relays again. Subscriptions are made when the
 * fragment becomes visible and cleared when it becomes invisible or its view is destroyed.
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
import cmoney.com.boringchan.model.api.description
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.monitor.StrategyFragment
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

private const val ARG_SYMBOL_CODE = "StrategyAvgLineFragment_symbol_code"
private const val ARG_SYMBOL_NAME = "StrategyAvgLineFragment_symbol_name"

class StrategyAvgLineFragment : StrategyFragment<MonitorStrategy.AvgLine>() {

    override val strategySubject: BehaviorRelay<MonitorStrategy.AvgLine> = BehaviorRelay.createDefault(MonitorStrategy.AvgLine())

    override val finishModify: PublishSubject<MonitorStrategy.AvgLine> = PublishSubject.create()

    /**
     * Working copy that the radio picks are written into; it is replaced by a copy on each
     * strategySubject emission, so edits never change the object held by the relay.
     */
    private var strategy = strategySubject.value!!

    private var symbolCode = ""

    // 加入此策略時的商品名稱
    private var symbolName = ""

    /**
     * The three relays start with defaults, so combineLatest emits a description as soon as it is
     * subscribed, before any radio is touched.
     */
    private val operatorChecked: BehaviorRelay<MonitorStrategy.Operator> = BehaviorRelay.createDefault(MonitorStrategy.Operator.MoreThan)

    private val periodChecked: BehaviorRelay<MonitorStrategy.KLine> = BehaviorRelay.createDefault(MonitorStrategy.KLine.FiveMinutes)

    private val maChecked: BehaviorRelay<MonitorStrategy.MA> = BehaviorRelay.createDefault(MonitorStrategy.MA.Three)

    private val disposable = CompositeDisposable()


    companion object {

        fun newInstance(symbolCode: String) =
                StrategyAvgLineFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_SYMBOL_CODE, symbolCode)
                        // The name is looked up once, when the fragment is created; an unknown
                        // code gives an empty name in the description.
                        val name = SymbolService.getSymbol(symbolCode)?.name ?: ""
                        putString(ARG_SYMBOL_NAME, name)
                    }
                }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            symbolCode = it.getString(ARG_SYMBOL_CODE) ?: ""
            symbolName = it.getString(ARG_SYMBOL_NAME) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_strategy_avg_line, container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val view = requireView()
        // Clearing first means the later check() from the strategySubject subscription is a real
        // selection change, so the operator listener fires and pushes the value into
        // operatorChecked.
        view.findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck() // 預設先將 RadioGroup 的選項清除
        // Listeners must be attached before bindData, otherwise the check() calls made from the
        // replayed strategy would not reach the relays.
        setListeners()
        bindData()
    }

    override fun onSupportInvisible() {
        // clear() rather than dispose() keeps the container usable, so the next onSupportVisible
        // can subscribe again.
        disposable.clear()
        super.onSupportInvisible()
    }

    private fun bindData() {
        val view = requireView()
        val formatInfo = getString(R.string.strategy_avg_line_info)
        // distinctUntilChanged drops repeat picks, so re-checking the same button neither rewrites
        // the strategy nor reformats the text.
        val disposable1 = Observables.combineLatest(
                operatorChecked.distinctUntilChanged(),
                periodChecked.distinctUntilChanged(),
                maChecked.distinctUntilChanged()) { operator, period, ma ->
            strategy.operator = operator
            strategy.periodK = period
            strategy.ma = ma
            // Example: LessThan, Day and MA.Ten put the two descriptions and the MA value into the
            // template after the symbol name and code.
            String.format(formatInfo, symbolName, symbolCode, operator.description, period.description, ma.value)
        }.subscribe {
            view.findViewById<TextView>(R.id.description_textView).text = it
        }
        disposable1.addTo(disposable)


        // A BehaviorRelay replays its current value on subscribe, so the radio groups are synced
        // right away from the latest strategy.
        strategySubject.subscribe {
            strategy = it.copy()
            // Any operator other than MoreThan selects the less-than button; likewise any period
            // other than FiveMinutes selects day K below.
            if (it.operator == MonitorStrategy.Operator.MoreThan) {
                view.findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.more_than_radioButton)
            } else {
                view.findViewById<RadioGroup>(R.id.operator_radioGroup).check(R.id.less_than_radioButton)
            }

            // 將 K 線週期狀態更新
            if (it.periodK == MonitorStrategy.KLine.FiveMinutes) {
                view.findViewById<RadioGroup>(R.id.period_radioGroup).check(R.id.five_minute_k_radioButton)
            } else {
                view.findViewById<RadioGroup>(R.id.period_radioGroup).check(R.id.day_k_radioButton)
            }

            // 將 MA 日期狀態更新
            when (it.ma) {
                MonitorStrategy.MA.Three -> view.findViewById<RadioGroup>(R.id.ma_radioGroup).check(R.id.ma_3_radioButton)
                MonitorStrategy.MA.Five -> view.findViewById<RadioGroup>(R.id.ma_radioGroup).check(R.id.ma_5_radioButton)
                MonitorStrategy.MA.Ten -> view.findViewById<RadioGroup>(R.id.ma_radioGroup).check(R.id.ma_10_radioButton)
                MonitorStrategy.MA.Twenty -> view.findViewById<RadioGroup>(R.id.ma_radioGroup).check(R.id.ma_20_radioButton)
                else -> { }
            }
        }.addTo(disposable)



    }

    /**
     * A check id the listeners do not know, such as the -1 sent when a group is cleared, falls
     * into else and leaves that relay unchanged.
     */
    private fun setListeners() {
        // 大於 / 小於
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int ->
            when (i) {
                R.id.less_than_radioButton -> operatorChecked.accept(MonitorStrategy.Operator.LessThan)
                R.id.more_than_radioButton -> operatorChecked.accept(MonitorStrategy.Operator.MoreThan)
                else -> { }
            }
        }

        // K 線週期
        requireView().findViewById<RadioGroup>(R.id.period_radioGroup).setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int ->
            when (i) {
                R.id.day_k_radioButton -> periodChecked.accept(MonitorStrategy.KLine.Day)
                R.id.five_minute_k_radioButton -> periodChecked.accept(MonitorStrategy.KLine.FiveMinutes)
                else -> { }
            }
        }

        // MA 日期
        requireView().findViewById<RadioGroup>(R.id.ma_radioGroup).setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int ->
            when (i) {
                R.id.ma_3_radioButton -> maChecked.accept(MonitorStrategy.MA.Three)
                R.id.ma_5_radioButton -> maChecked.accept(MonitorStrategy.MA.Five)
                R.id.ma_10_radioButton -> maChecked.accept(MonitorStrategy.MA.Ten)
                R.id.ma_20_radioButton -> maChecked.accept(MonitorStrategy.MA.Twenty)
                else -> { }
            }
        }

        // The working strategy instance itself is emitted, so later radio changes still mutate the
        // object the receiver was given.
        requireView().findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // 送出修改後的 strategy object
            finishModify.onNext(strategy)
        }
    }

    override fun onDestroyView() {
        // The subscriptions hold the inflated view, so they are cleared before the view goes away.
        disposable.clear()
        super.onDestroyView()
    }
}
