/*
 * Provides the editor screen for a main-force net buy/net sell monitor strategy on one symbol.
 * newInstance stores the symbol code and its looked-up name in the arguments, and the lazily built
 * view model receives both together with strategySubject. After the enter animation ends,
 * view-model LiveData fills the radio group, the description and the volume input. Radio changes
 * go to updateOperator, and a confirmed strategy is emitted on finishModify. Visibility callbacks
 * give the view model the input's value stream and tell it when the screen is hidden.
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
import cmoney.com.boringchan.viewModel.StrategyMainForceViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyMainForceFragment : StrategyFragment<MonitorStrategy.MainNetBuyNetSell>() {

    companion object {
        @JvmStatic
        fun newInstance(symbolCode: String): StrategyMainForceFragment {

            val strategyFragment = StrategyMainForceFragment()

            val bundle = Bundle()
            bundle.putString("BundleKey:Id", symbolCode)

            // An unknown code still yields a fragment, with its name argument left blank.
            val symbol = SymbolService.getSymbol(symbolCode)
            val name = symbol?.name ?: ""
            bundle.putString("BundleKey:Name", name)

            strategyFragment.arguments = bundle

            return strategyFragment
        }
    }

    /**
     * The default instance means a subscriber gets a strategy at once, before any edit. The same
     * relay is passed into the view model, so both sides share it.
     */
    override val strategySubject: BehaviorRelay<MonitorStrategy.MainNetBuyNetSell> = BehaviorRelay.createDefault(
        MonitorStrategy.MainNetBuyNetSell()
    )

    override val finishModify: PublishSubject<MonitorStrategy.MainNetBuyNetSell> = PublishSubject.create()

    /**
     * Built on first access, which must come after the fragment is attached because
     * requireActivity throws otherwise. Koin passes the parameters by position, in the order
     * listed here.
     */
    private val viewModel: StrategyMainForceViewModel by lazy {

        getViewModel {

            val bundle = arguments

            val symbolCode = bundle?.getString("BundleKey:Id") ?: ""
            val symbolName = bundle?.getString("BundleKey:Name") ?: ""

            parametersOf(
                requireActivity().application,
                symbolCode,
                symbolName,
                strategySubject
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_strategy_base_net_buy_sell, container, false)

        setView(view)
        setListener(view)

        return view
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // Binding waits for the enter animation. The observers use viewLifecycleOwner, so they are
        // dropped when the view is destroyed.
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // If a button was checked, clearCheck fires the checked-change listener with -1, so
        // updateOperator(-1) runs before onVisible.
        requireView().findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.clearCheck()

        viewModel.onVisible(
            totalSVolumeSubject = requireView().findViewById<IntegerInputView>(R.id.input_view).valueSubject
        )
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        viewModel.onInVisible()
    }

    private fun bindData() {

        // Each non-null id checks that button, which in turn fires the listener set in
        // setListener.
        viewModel.liveDataCheckedRadioId.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.check(it)
            }
        })

        viewModel.liveDataDescriptionText.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<TextView>(R.id.description_textView)?.text = it
            }
        })

        viewModel.liveDataVolume.observe(viewLifecycleOwner, Observer {
            it?.let { volume ->
                requireView().findViewById<IntegerInputView>(R.id.input_view).value = volume
            }

        })
    }

    private fun setView(view: View) {

    }

    private fun setListener(view: View) {

        // Every change, including a clear with -1, goes to the view model.
        view.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup).setOnCheckedChangeListener { _, checkedId ->

            viewModel.updateOperator(checkedId)
        }

        view.findViewById<Button>(R.id.confirm_radioButton)
            .setOnClickListener {

                // The volume is read when the button is clicked, not from the LiveData. For
                // example, 19 turns the hint red, while 20 passes the check.
                val mount = requireView().findViewById<IntegerInputView>(R.id.input_view).value

                // Below the minimum volume the hint turns red and nothing is confirmed
                if (mount < 20) {
                    requireView().findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.red_ee5142))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.color_gray_9a9a9a))

                    // Emits the view model's current strategy, not the value held in
                    // strategySubject.
                    finishModify.onNext(viewModel.operatorStrategy)
                }
            }
    }
}
