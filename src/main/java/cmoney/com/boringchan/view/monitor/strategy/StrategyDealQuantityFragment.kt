/*
 * Lets the user set a deal-quantity threshold for one symbol's monitoring strategy and hands the
 * finished strategy back through finishModify. newInstance stores the symbol code and name in the
 * arguments. The lazily created view model receives them together with strategySubject. While the
 * fragment is visible, the input view's value stream is handed to the view model, and LiveData
 * from the view model fills the description and the initial volume. The confirm button emits only
 * when the entered value is at least 20.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.MonitorStrategy
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.custom.IntegerInputView
import cmoney.com.boringchan.view.monitor.StrategyFragment
import cmoney.com.boringchan.viewModel.StrategyDealQuantityViewModel

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.subjects.PublishSubject

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyDealQuantityFragment: StrategyFragment<MonitorStrategy.DealQuantity>() {

    /**
     * Starts from a default DealQuantity, so any subscriber gets a value before the first edit;
     * this same relay instance is passed to the view model through parameters.
     */
    override val strategySubject =
        BehaviorRelay.createDefault(MonitorStrategy.DealQuantity())
    /**
     * Emits only from the confirm click, and a subscriber added later does not receive earlier
     * emissions.
     */
    override val finishModify = PublishSubject.create<MonitorStrategy.DealQuantity>()


    /**
     * Runs only when the view model is first built, with the arguments in the order application,
     * code, name, relay; missing arguments become empty strings, and requireActivity throws if the
     * fragment is not attached at that moment.
     */
    private val parameters = {
        val symbolCode = arguments?.getString("BundleKey:Id") ?: ""
        val name = arguments?.getString("BundleKey:Name") ?: ""
        parametersOf(requireActivity().application, symbolCode, name, strategySubject)
    }

    /**
     * The first access creates the view model, which can happen in bindData or in
     * onSupportVisible.
     */
    private val viewModel: StrategyDealQuantityViewModel by lazy {
        getViewModel<StrategyDealQuantityViewModel>() { parameters() }
    }

    companion object {

        @JvmStatic
        fun newInstance(symbolCode: String): StrategyDealQuantityFragment =
            StrategyDealQuantityFragment().apply {
                // When SymbolService finds no symbol for the code, the stored name is an empty
                // string.
                arguments = Bundle().apply {
                    putString("BundleKey:Id", symbolCode)
                    putString(
                        "BundleKey:Name",
                        SymbolService.getSymbol(symbolCode)?.name ?: ""
                    )
                }
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_strategy_deal_quantity,
            container,
            false
        )?.apply {
            // Both calls receive the freshly inflated view because requireView is not usable until
            // onCreateView returns.
            setView(this)
            setListener(this)
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Observers are registered only after the enter animation ends, so the description and
        // initial volume are filled in from then on.
        bindData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, the view model gets the input's value stream;
        // onSupportInvisible below releases it through onInVisible.
        viewModel.onVisible(requireView().findViewById<IntegerInputView>(R.id.input_view).valueSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    private fun setView(view: View) {

    }

    private fun bindData() {

        viewModel.liveDataDescriptionText.observe(this, Observer {
            it?.let {
                requireView().findViewById<TextView>(R.id.description_textView).text = it
            }
        })

        viewModel.liveDataInitVolume.observe(this, Observer {
            it?.let {
                requireView().findViewById<IntegerInputView>(R.id.input_view).value = it
            }
        })
    }

    private fun setListener(view: View) {

        view.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            // For example, an entered 15 reveals the hint and emits nothing, while 20 emits
            // viewModel.strategy; the hint is not hidden again here.
            if (requireView().findViewById<IntegerInputView>(R.id.input_view).value < 20) {
                requireView().findViewById<TextView>(R.id.tv_hint_input).visibility = View.VISIBLE
                return@setOnClickListener
            }
            finishModify.onNext(viewModel.strategy)
        }
    }
}
