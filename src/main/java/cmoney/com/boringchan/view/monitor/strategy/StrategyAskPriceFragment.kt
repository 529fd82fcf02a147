/*
 * Edits an ask-price monitoring strategy for one symbol. The view model gets the symbol id, the
 * name and the strategy relay, and sends the checked operator, description text and initial volume
 * back through LiveData. The layout is inflated and listeners are attached in onCreateView, but
 * LiveData observers are attached only after the enter animation ends. Each time the fragment
 * becomes visible, the operator choice is cleared and the volume input's subject is handed to the
 * view model, which is told again when the fragment is hidden. Confirming emits the view model's
 * current strategy on finishModify once the volume is at least 20.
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
import cmoney.com.boringchan.view.custom.VolumeInputView
import cmoney.com.boringchan.view.monitor.StrategyFragment
import cmoney.com.boringchan.viewModel.StrategyAskPriceViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.JvmStatic
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyAskPriceFragment : StrategyFragment<MonitorStrategy.AskPrice>() {

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String): StrategyAskPriceFragment =
            StrategyAskPriceFragment().apply {
                // Stores the symbol code and its looked-up name under the keys that the view model
                // setup reads back. An unknown symbol stores an empty name.
                arguments = Bundle().apply {
                    putString("BundleKey:Id", symbolCode)
                    SymbolService.getSymbol(symbolCode)?.name
                        .let { putString("BundleKey:Name", it ?: "") }
                }
            }

    }

    /**
     * Starts from a default AskPrice, so a new subscriber gets a current value at once. The same
     * relay is handed to the view model.
     */
    override val strategySubject: BehaviorRelay<MonitorStrategy.AskPrice> = BehaviorRelay.createDefault(MonitorStrategy.AskPrice())

    override val finishModify: PublishSubject<MonitorStrategy.AskPrice> = PublishSubject.create()

    /**
     * Built lazily on first use, when the arguments and the activity are available. Missing
     * arguments are passed as empty strings.
     */
    private val viewModel: StrategyAskPriceViewModel by lazy {
        getViewModel<StrategyAskPriceViewModel> {
            parametersOf(
                requireActivity().application,
                arguments?.getString("BundleKey:Id") ?: "",
                arguments?.getString("BundleKey:Name") ?: "",
                strategySubject
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_strategy_bid_price, container, false)
        .also {
            setView(it)
            setListener(it)
        }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Clearing the group may fire the operator listener with -1 before the view model restores
        // a saved choice through liveDataCheckedRadioId.
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck()
        viewModel.onVisible(requireView().findViewById<VolumeInputView>(R.id.volume_input_view).volumeSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    private fun setView(view: View) {
        view.findViewById<TextView>(R.id.column_name_volume_textView).text =
            getString(R.string.column_ask_number)
    }

    private fun bindData() {

        viewModel.liveDataCheckedRadioId.observe(this, Observer {
            if (it != null)
                requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).check(it)
        })

        viewModel.liveDataDescriptionText.observe(this, Observer {
            if (it != null)
                requireView().findViewById<TextView>(R.id.description_textView).text = it
        })

        viewModel.liveDataInitVolume.observe(this, Observer {
            if (it != null)
                requireView().findViewById<VolumeInputView>(R.id.volume_input_view).volume = it
        })

    }

    private fun setListener(view: View) {

        //運算子選單變動
        view.findViewById<RadioGroup>(R.id.operator_radioGroup).setOnCheckedChangeListener { _, checkedId ->
            viewModel.updateOperator(checkedId)
        }

        //按下確認鍵
        view.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // Volumes below 20 are rejected. For example, 10 only shows the input hint and emits
            // nothing, while 20 emits the strategy.
            if (requireView().findViewById<VolumeInputView>(R.id.volume_input_view).volume >= 20) {
                finishModify.onNext(viewModel.strategy)
            } else {
                requireView().findViewById<TextView>(R.id.tv_hint_input).visibility =
                    View.VISIBLE
            }
        }

    }

}
