/*
 * Hosts a shared MarboView candlestick chart and drives it from two view models: one scoped to the
 * activity that keeps chart settings, and one from the parent fragment that supplies the index
 * type and chart period. Layout-level visibility is bound once per view in onActivityCreated. Each
 * time the fragment becomes visible, it attaches the chart singleton, combines checkbox, radio and
 * view-model streams into one chart-type flag, and feeds chart data into the view. On becoming
 * invisible, it drops those chart subscriptions and saves the checkbox states back into the view
 * model.
 */
package cmoney.com.boringchan.view.market_index

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.lifecycle.ViewModelProvider

import cmoney.com.boringchan.R
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.MarketIndexKlineViewModel
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel

import com.mdbs.marbo.MarboView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.Observables

class MarketIndexKLineFragment: BaseFragment() {
    private var mMarboView: MarboView? = null
    private lateinit var mainViewModel: MarketIndexMainViewModel
    private lateinit var viewModel: MarketIndexKlineViewModel

    // region Life Cycle

    companion object {
        fun newInstance(): MarketIndexKLineFragment {
            return MarketIndexKLineFragment()
        }
    }

    /**
     * Holds only the chart subscriptions, which are cleared on every onSupportInvisible; the
     * disposables field below lives until onDestroyView.
     */
    private val chartDataDisposables: CompositeDisposable = CompositeDisposable()
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_market_index_kline, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The activity scope lets subChartCheckedIndex and the moving-average flags outlive this
        // fragment instance, while mainViewModel is shared with the parent fragment.
        viewModel = ViewModelProvider(requireActivity()).get(MarketIndexKlineViewModel::class.java)
        mainViewModel = ViewModelProvider(requireParentFragment()).get(MarketIndexMainViewModel::class.java)

        setView()
        bindData()
    }


    private fun setView() {
        val radioGroup: RadioGroup = requireView().findViewById(R.id.radio_group)
        // subChartCheckedIndex is used as a child position, so it must stay below the radio
        // group's child count; the chart listener keeps it in the range 0..3.
        val checkedButton = radioGroup.getChildAt(viewModel.subChartCheckedIndex) as RadioButton
        checkedButton.isChecked = true
    }

    private fun bindData() {
        // The long-MA box is hidden for non-DAY charts, and the flag builder below also ignores it
        // unless the chart type is DAY.
        mainViewModel.relayChartType.subscribe {
            if (it == Enums.KChartType.DAY) {
                requireView().findViewById<CheckBox>(R.id.checkBox_longMA).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CheckBox>(R.id.checkBox_longMA).visibility = View.INVISIBLE
            }
        }.addTo(disposables)

        viewModel.relayIsLoading.subscribe {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (it) View.VISIBLE else View.GONE
        }.addTo(disposables)

        mainViewModel.relayMarketIndexType.subscribe{
            requireView().findViewById<RadioGroup>(R.id.radio_group).visibility = if (it == MarketIndexMainViewModel.IndexType.TAIEX) View.VISIBLE else View.GONE
        }.addTo(disposables)
    }


    // endregion

    // Sends a synthetic ACTION_UP touch so the chart view refreshes
    private fun MarboView.updateByMotion() {
        val event = MotionEvent.obtain(100, 100, MotionEvent.ACTION_UP, width.toFloat(), height.toFloat(), 0)
        onTouchEvent(event)
    }

    // region K Chart setting

    private fun setChartConfigListener() {
        val checkBox20 = requireView().findViewById<CheckBox>(R.id.checkBox_shortMA)
        checkBox20.isChecked = viewModel.isShortMaChecked

        val checkBox60 = requireView().findViewById<CheckBox>(R.id.checkBox_longMA)
        checkBox60.isChecked = viewModel.isLongMaChecked

        // combineLatest emits only after all five sources have a value; both Observable.create
        // sources emit the current widget state as soon as they are subscribed, so the first
        // result waits only on the two relays.
        Observables.combineLatest(mainViewModel.relayMarketIndexType, mainViewModel.relayChartType, requireView().findViewById<CheckBox>(R.id.checkBox_shortMA).toRxCheck(), requireView().findViewById<CheckBox>(R.id.checkBox_longMA).toRxCheck(),
            Observable.create<Int> {
                it.onNext(requireView().findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId)
                requireView().findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, checkViewId ->
                    it.onNext(checkViewId)
                }
            }
        ) { type, chartType, isShortMaChecked, isLongMaChecked, checkViewId ->
            // Flags combined and passed to MarboView.SetChartTypes
            var maTypeId = 0
            // This stays at 16 when the index is not TAIEX on a DAY chart, or when the checked id
            // matches no branch.
            var subChartTypeId = 16

            if (type == MarketIndexMainViewModel.IndexType.TAIEX && chartType == Enums.KChartType.DAY) {
                requireView().findViewById<RadioGroup>(R.id.radio_group).visibility = View.VISIBLE
                // Saving the index here lets setView re-check the same button the next time the
                // view is created.
                when (checkViewId) {
                    R.id.volume_radioButton ->  {
                        subChartTypeId = 16
                        viewModel.subChartCheckedIndex = 0
                    }
                    R.id.price_radioButton -> {
                        subChartTypeId = 1280
                        viewModel.subChartCheckedIndex = 1
                    }
                    R.id.radio_2 -> {
                        subChartTypeId = 1536
                        viewModel.subChartCheckedIndex = 2
                    }
                    R.id.radio_3 -> {
                        subChartTypeId = 1792
                        viewModel.subChartCheckedIndex = 3
                    }
                }
            } else {
                requireView().findViewById<RadioGroup>(R.id.radio_group).visibility = View.GONE
            }

            if (isShortMaChecked) {
                // For example, on a DAY chart with both boxes checked, this gives 1, the next step
                // gives 1 or 2 = 3, and with the price button checked the result is 3 or 1280 =
                // 1283.
                maTypeId = if (chartType == Enums.KChartType.DAY) 1 else 8
            }

            if (isLongMaChecked && chartType == Enums.KChartType.DAY) {
                maTypeId = maTypeId or 2
            }

            maTypeId or subChartTypeId
        }.subscribe {
            // The safe calls skip the update once mMarboView has been nulled on becoming
            // invisible.
            mMarboView?.SetChartTypes(it)
            mMarboView?.updateByMotion()
        }.addTo(chartDataDisposables)
    }

    private fun bindChartData() {
        // switchMap drops the previous inner stream whenever the chart type changes, and each new
        // observableChartData value loads the chart and then switches to
        // observableUpdateChartData.
        mainViewModel.relayChartType.switchMap { chartType ->
            viewModel.observableChartData.switchMap {
                mMarboView?.LoadChartData(it.json, it.isReset)
                mMarboView?.updateByMotion()
                 viewModel.observableUpdateChartData
            }.doOnNext {
                // Incremental updates are applied only to DAY charts; for other types, only the
                // full loads above change the chart.
                if (chartType == Enums.KChartType.DAY) {
                    mMarboView?.LoadChartData(it.json, it.isReset)
                    mMarboView?.updateByMotion()
                }
            }
        }.subscribe().addTo(chartDataDisposables)
    }

    private fun unBindChartData() {
        // clear(), unlike dispose(), leaves the composite usable, so onSupportVisible can add new
        // subscriptions to it again.
        chartDataDisposables.clear()
    }

    // endregion

    // region Override

    override fun onSupportVisible() {
        super.onSupportVisible()

        val marboView = MarboView.GetSingleton() ?: MarboView(activity)
        mMarboView = marboView

        view?.let { _ ->
            (marboView.parent as? ViewGroup)?.removeAllViews()
            marboView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            requireView().findViewById<LinearLayout>(R.id.marboView_holder).addView(marboView)
        }

        MarboView.OnActivityResume()
        mMarboView?.apply {
            ClearChart()
            SetChartColor(4, Color.rgb(51, 51, 51))
            SetDisplayOptions(2)
        }

        // These run after mMarboView is set, because their subscribers reach the chart only
        // through that field.
        setChartConfigListener()
        bindChartData()

        viewModel.bindParentViewModel(mainViewModel)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        unBindChartData()
        mMarboView = null

        MarboView.OnActivityPause()

        viewModel.unBindParentViewModel()
        // These saved states are read back by setChartConfigListener when the fragment is next
        // visible.
        val checkBox20 = requireView().findViewById<CheckBox>(R.id.checkBox_shortMA)
        viewModel.isShortMaChecked = checkBox20.isChecked

        val checkBox60 = requireView().findViewById<CheckBox>(R.id.checkBox_longMA)
        viewModel.isLongMaChecked = checkBox60.isChecked
    }

   private fun CheckBox.toRxCheck(): Observable<Boolean> {
        // Emits the current state first and then each change, through the box's single change
        // listener, which replaces any listener set earlier.
        return Observable.create<Boolean> {
            it.onNext(isChecked)
            setOnCheckedChangeListener { compoundButton, b->
                it.onNext(b)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout bindings hold references through requireView, so they are released together
        // with the view.
        disposables.clear()
    }

    // endregion
}
