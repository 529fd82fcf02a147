/*
 * Builds the bid-price strategy form for one symbol and emits the finished strategy when the user
 * confirms. newInstance puts the symbol code and its looked-up name into the arguments. The lazily
 * built view model receives the application, those two strings and strategySubject. Views and
 * listeners are set up in onCreateView, but LiveData observers attach only after the enter
 * animation ends. Each time the fragment is shown, the radio group is cleared and the view model
 * gets the volume input's volumeSubject; when it is hidden, onInVisible is called.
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
import cmoney.com.boringchan.viewModel.StrategyBidPriceViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyBidPriceFragment : StrategyFragment<MonitorStrategy.BidPrice>() {

    /**
     * Seeded with a default BidPrice, so a subscriber receives a strategy at once; the same relay
     * is passed to the view model when it is built.
     */
    override val strategySubject = BehaviorRelay.createDefault(MonitorStrategy.BidPrice())

    /**
     * As a PublishSubject, it delivers the confirmed strategy only to subscribers present at the
     * moment of confirmation.
     */
    override val finishModify = PublishSubject.create<MonitorStrategy.BidPrice>()

    /**
     * Built on first use, which comes after newInstance has set the arguments; a missing argument
     * becomes an empty string.
     */
    private val viewModel: StrategyBidPriceViewModel by lazy {
        getViewModel<StrategyBidPriceViewModel> {
            val id = arguments?.getString("BundleKey:Id") ?: ""
            val name = arguments?.getString("BundleKey:Name") ?: ""

            parametersOf(requireActivity().application, id, name, strategySubject)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String): StrategyBidPriceFragment {
            // If the service cannot resolve the symbol, the name is stored as an empty string
            // rather than failing.
            val name = SymbolService.getSymbol(symbolCode)?.name ?: ""

            val args = Bundle().apply {
                putString("BundleKey:Id", symbolCode)
                putString("BundleKey:Name", name)
            }
            val fragment = StrategyBidPriceFragment()
            fragment.arguments = args

            return fragment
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
        val view = inflater.inflate(R.layout.fragment_strategy_bid_price, container, false)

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

        // The selection is cleared before the view model is told the fragment is visible;
        // clearCheck reports -1 to the checked-change listener, so updateOperator receives -1
        // here.
        requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).clearCheck()
        // The volume input's volumeSubject is handed over on every show, and onInVisible is its
        // counterpart when the fragment is hidden.
        viewModel.onVisible(requireView().findViewById<VolumeInputView>(R.id.volume_input_view).volumeSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        viewModel.onInVisible()
    }

    private fun setView(view: View) {
        view.findViewById<TextView>(R.id.column_name_volume_textView).apply {
            text = getString(R.string.column_bid_number)
        }
    }

    /**
     * Called from onEnterAnimationEnd, so the view-model values reach the widgets only after the
     * enter animation has finished.
     */
    private fun bindData() {
        viewModel.liveDataCheckedRadioId.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<RadioGroup>(R.id.operator_radioGroup).check(it)
            }
        })

        viewModel.liveDataDescriptionText.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<TextView>(R.id.description_textView).text = it
            }
        })

        viewModel.liveDataInitVolume.observe(this, Observer {
            it?.let { initVolume ->
                // 使用者看到的初始成交量
                requireView().findViewById<VolumeInputView>(R.id.volume_input_view)
                        .volume = initVolume
            }
        })
    }

    private fun setListener(view: View) {
        // This fires for user taps and also for the check() call from liveDataCheckedRadioId, so
        // both kinds of change go through updateOperator.
        view.findViewById<RadioGroup>(R.id.operator_radioGroup).setOnCheckedChangeListener { group, checkedId ->
            viewModel.updateOperator(checkedId)
        }

        view.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            val uiVolume = requireView().findViewById<VolumeInputView>(R.id.volume_input_view).volume
            // For example, a volume of 19 shows the input hint and emits nothing, while 20 emits
            // viewModel.strategy on finishModify.
            if (uiVolume >= 20) {
                finishModify.onNext(viewModel.strategy)
            } else {
                requireView().findViewById<TextView>(R.id.tv_hint_input).visibility = View.VISIBLE
            }
        }
    }

}
