/*
 * Edits a brokerage net-buy/net-sell monitoring strategy through a view model that holds the
 * strategy being edited. newInstance puts a symbol code and name in the arguments, and the view
 * model receives them, together with strategySubject, when it is first used. LiveData observers
 * are attached only once the enter animation ends, and they then receive the latest values. A
 * brokerage is picked in a separate search activity and comes back through onActivityResult. The
 * confirm button emits the view model's strategy on finishModify only when both input checks pass,
 * while the visibility callbacks start and stop the view model's tracking of the input value.
 */
package cmoney.com.boringchan.view.monitor.strategy

import android.content.Intent
import android.liqi.com.library.extension.isNotNullOrEmpty
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.hideSoftInput
import cmoney.com.boringchan.model.api.BrokerageInfo
import cmoney.com.boringchan.model.api.MonitorStrategy.BrokerageNetBuyNetSell
import android.liqi.com.library.finance.service.SymbolService
import cmoney.com.boringchan.view.custom.IntegerInputView
import cmoney.com.boringchan.view.monitor.StrategyFragment
import cmoney.com.boringchan.viewModel.StrategyBrokerageViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class StrategyBrokerageFragment : StrategyFragment<BrokerageNetBuyNetSell>() {

    /**
     * The view model is built lazily, on first use, so the arguments must be set before then; a
     * missing id or name falls back to an empty string. Passing strategySubject lets the view
     * model and the fragment share one relay.
     */
    private val viewModel by lazy {
        getViewModel<StrategyBrokerageViewModel> {
            parametersOf(
                requireActivity().application,
                arguments?.getString("BundleKey:Id") ?: "",
                arguments?.getString("BundleKey:Name") ?: "",
                strategySubject
            )
        }
    }

    /**
     * The default instance means any subscriber gets a strategy at once, because a BehaviorRelay
     * replays its latest value.
     */
    override val strategySubject: BehaviorRelay<BrokerageNetBuyNetSell> =
        BehaviorRelay.createDefault(BrokerageNetBuyNetSell())

    /**
     * A PublishSubject keeps no value, so only subscribers present at the time of a confirm see
     * that strategy.
     */
    override val finishModify: PublishSubject<BrokerageNetBuyNetSell>
        = PublishSubject.create<BrokerageNetBuyNetSell>()

    companion object {
        const val BUNDLE_KEY_FOR_RESULT_BROKERAGE = "BUNDLE_KEY_FOR_RESULT_BROKERAGE"
        // onActivityResult matches this code to recognise the brokerage search result.
        const val REQUEST_CODE_FILTER = 0

        @JvmStatic
        fun newInstance(symbolCode: String): StrategyBrokerageFragment {
            val fragment = StrategyBrokerageFragment()

            val bundle = Bundle().apply {
                putString("BundleKey:Id", symbolCode)
                putString("BundleKey:Name", SymbolService.getSymbol(symbolCode)?.name ?: "")
            }

            fragment.arguments = bundle
            return fragment
        }
    }

    private var disposables = CompositeDisposable()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root =
            inflater.inflate(R.layout.fragment_strategy_brpkerages_net_buy_sell, container, false)
        setView(root)
        setListener(root)


        return root
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        bindData()
    }

    private fun bindData() {
        // Each observer ignores null values and leaves the view as it is.
        viewModel.liveDataCheckedRadioId.observe(viewLifecycleOwner, Observer { id ->
            id ?: return@Observer
            requireView().findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.check(id)
        })

        viewModel.liveDataDescriptionText.observe(viewLifecycleOwner, Observer { text ->
            text ?: return@Observer
            requireView().findViewById<TextView>(R.id.description_textView)?.text = text
        })

        viewModel.liveDataVolumeView.observe(viewLifecycleOwner, Observer { firstValue ->
            firstValue ?: return@Observer
            val inputView = requireView().findViewById<IntegerInputView>(R.id.input_view)
            inputView.setFirstValue(firstValue)
        })

        viewModel.liveBrokerageInitText.observe(viewLifecycleOwner, Observer { text ->
            text ?: return@Observer
            requireView().findViewById<TextView>(R.id.search_textView).text = text
        })
    }

    private fun setListener(view: View) {
        view.findViewById<TextView>(R.id.search_textView).setOnClickListener {
            startActivityForResult(
                SearchBrokerageActivity.createIntent(requireContext(), BUNDLE_KEY_FOR_RESULT_BROKERAGE),
                REQUEST_CODE_FILTER
            )
        }

        // Every change is forwarded, including the one that clearCheck in onSupportVisible causes,
        // which reports an id of -1.
        view.findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup).setOnCheckedChangeListener { _, checkedId ->
            viewModel.updateBuyOrSell(checkedId)
        }

        // Both checks run on every click so both hints are refreshed before the decision. An input
        // of 19 turns the hint red and emits nothing, while 20 resets it to gray. A null or empty
        // brokerage id shows the error hint instead of the normal one.
        view.findViewById<Button>(R.id.confirm_radioButton).setOnClickListener {
            val strategy = viewModel.operatorStrategy
            val inputView = requireView().findViewById<IntegerInputView>(R.id.input_view)
            if(inputView.value<20){
                requireView().findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.red_ee5142))
            }else{
                requireView().findViewById<TextView>(R.id.tv_hint_input).setTextColor(resources.getColor(R.color.color_gray_9a9a9a))
            }
            if(strategy.brokerageId.isNullOrEmpty()){
                requireView().findViewById<TextView>(R.id.error_search_hint_textView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.search_hint_textView).visibility = View.INVISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.error_search_hint_textView).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.search_hint_textView).visibility = View.VISIBLE
            }
            // The strategy is emitted only when both checks pass.
            if(inputView.value>=20 && strategy.brokerageId.isNotNullOrEmpty()){
                finishModify.onNext(strategy)
            }
        }
    }

    private fun setView(view: View) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == REQUEST_CODE_FILTER){
            // With no data or no extras, as after a cancelled search, the method returns here and
            // the soft input is not hidden.
            val extras = data?.extras ?: return
            val brokerage = extras.getSerializable(BUNDLE_KEY_FOR_RESULT_BROKERAGE) as BrokerageInfo

            // A brokerage has now been chosen, so the error hint is replaced by the normal hint.
            requireView().findViewById<TextView>(R.id.error_search_hint_textView).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.search_hint_textView).visibility = View.VISIBLE

            viewModel.setBrokerage(brokerageInfo = brokerage)
        }

        // This runs for every request code unless the method returned early.
        view?.let { hideSoftInput(it) }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The selection is reset each time the screen becomes visible.
        requireView().findViewById<RadioGroup>(R.id.buy_or_sell_radioGroup)?.clearCheck()
        val inputView = requireView().findViewById<IntegerInputView>(R.id.input_view)
        // The subscription goes into disposables so onSupportInvisible can end it.
        inputView.valueSubject.subscribe {

        }.addTo(disposables)
        viewModel.onVisible(inputView.valueSubject)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
        // clear, unlike dispose, leaves the composite usable, so onSupportVisible can add to it
        // again.
        disposables.clear()
    }
}
