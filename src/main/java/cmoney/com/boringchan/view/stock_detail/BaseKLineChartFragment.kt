/*
 * Hosts a shared native K-line chart view inside this fragment, feeds it chart data from a view
 * model and rebuilds its drawing flags from the checkboxes and sub-chart radio group. When the
 * fragment becomes visible, the singleton chart view is moved into the holder and the config and
 * data streams are subscribed. When it becomes invisible, those streams are cleared, the chart is
 * emptied and the service channel is disconnected. The chart type relay drives three things: the
 * view model's chart type, the flag set passed to SetChartTypes and the image type handed to the
 * editor when a snapshot is taken.
 */
package cmoney.com.boringchan.view.stock_detail

import android.graphics.Bitmap
import android.graphics.Color
import android.liqi.com.library.cmoney.client.service.StockDetailService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.TechStatus
import cmoney.com.boringchan.utils.bitmapWithStockId
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.stock_detail.editImage.ImageEditorFragment
import cmoney.com.boringchan.view.stock_detail.editImage.ImageType
import cmoney.com.boringchan.viewModel.BaseKlineChartViewModel
import cmoney.com.boringchan.viewModel.EditImageViewModel
import cmoney.com.boringchan.viewModel.StockDetailViewModel

import com.jakewharton.rxrelay2.BehaviorRelay
import com.mdbs.marbo.MarboView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function5
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_kline_day.*
import kotlinx.android.synthetic.main.fragment_kline_day.view.*
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

open class BaseKLineChartFragment : BaseFragment() {

    companion object {

        private const val KEY_SUB_TAB_POSITION = "KEY_SUB_TAB_POSITION"

        fun newInstance(): BaseKLineChartFragment {
            return BaseKLineChartFragment()
        }

        /**
         * Stores the position in arguments under KEY_SUB_TAB_POSITION; goDefaultPosition reads it
         * on every resume and clicks that child of radio_group.
         */
        fun newInstance(sunTabPosition: Int): BaseKLineChartFragment {
            return BaseKLineChartFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_SUB_TAB_POSITION, sunTabPosition)
                }
            }
        }
    }

    private var mMarboView: MarboView? = null
    private val viewModel by viewModel<BaseKlineChartViewModel>()
    internal val stockDetailViewModel by sharedViewModel<StockDetailViewModel>()
    private val sharedViewModelEdit by sharedViewModel<EditImageViewModel>()

    /**
     * Starts at DAY, so subscribers such as combineLatest in setChartConfigListener get a value at
     * once.
     */
    val relayChartType = BehaviorRelay.createDefault(Enums.KChartType.DAY)

    /**
     * Holds only the chart-data stream; bindChartData clears it before each resubscribe and
     * onSupportInvisible clears it too.
     */
    private var chartDataDisposable = CompositeDisposable()
    /**
     * Cleared in onSupportInvisible, so the config subscriptions live only while the fragment is
     * visible and are rebuilt on each onSupportVisible.
     */
    private val chartConfigDisposable = CompositeDisposable()
    /**
     * Holds the subscriptions made in bindData and setListener and is cleared only in
     * onDestroyView.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kline_day, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the checkbox before setListener subscribes, so the first value toRxCheck emits
        // is the restored state, and it is passed straight back to checkRecoverK.
        recoverLastOperation()
        // The relay and target-id bindings are set up only when the parent is a
        // StockDetailMainFragment; under other parents the loading indicator is not bound either.
        if (parentFragment is StockDetailMainFragment) view?.let { bindData(it) }
        view?.let { setListener(value = it) }
    }

    override fun onResume() {
        super.onResume()
        goDefaultPosition()
    }

    private fun recoverLastOperation() {
        checkBox_recover_K.isChecked = viewModel.isRecoverKCheck
    }

    private fun bindData(view: View) {

        relayChartType.subscribe { type ->
            viewModel.setChartType(type)
            if (type == Enums.KChartType.DAY) {
                checkBox_longMA.visibility = View.VISIBLE
            } else {
                checkBox_longMA.visibility = View.INVISIBLE
            }
        }.addTo(disposable)

        // distinctUntilChanged ignores repeats of the same id; the chart stream is rebound before
        // the view model gets the new id.
        stockDetailViewModel.currentTargetId.distinctUntilChanged().subscribe {
            bindChartData()
            viewModel.setCurrentTargetID(it)
        }.addTo(disposable)

        viewModel.relayIsLoading.subscribe {
            if (it) view.progressBar.visibility =
                View.VISIBLE else view.progressBar.visibility = View.GONE
        }.addTo(disposable)

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reuses the process-wide chart view when one exists. Detaching it from its previous
        // parent is needed because a view can have only one parent; removeAllViews also drops any
        // other children of that parent.
        mMarboView = MarboView.GetSingleton() ?: MarboView(activity)
        MarboView.OnActivityResume()

        view?.apply {
            (mMarboView?.parent as? ViewGroup)?.removeAllViews()
            mMarboView?.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            marboView_holder.addView(mMarboView)
            // Subscribed only after the chart view is in the holder, because the combined flags
            // are applied to mMarboView on the first emission.
            setChartConfigListener(this)
        }
        mMarboView?.SetChartColor(4, Color.rgb(51, 51, 51))
        mMarboView?.SetDisplayOptions(2)
        // Visibility is reported before bindChartData subscribes to the view model's chart
        // subjects.
        viewModel.relayIsVisible.accept(true)
        bindChartData()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        chartDataDisposable.clear()
        chartConfigDisposable.clear()
        viewModel.relayIsVisible.accept(false)
        mMarboView?.ClearChart()
        mMarboView = null
        // Disconnects the stock detail service channel each time the fragment is hidden, not only
        // when it is destroyed.
        StockDetailService.instance.disconnectChannel()
    }

    override fun onPause() {
        MarboView.OnActivityPause()
        super.onPause()
    }

    /**
     * Sends the chart a synthetic ACTION_UP at its bottom-right corner; every caller invokes it
     * right after loading data or changing chart types.
     */
    private fun updateByMotion(marboView: MarboView) {
        marboView.onTouchEvent(
            MotionEvent.obtain(
                100,
                100,
                MotionEvent.ACTION_UP,
                marboView.width.toFloat(),
                marboView.height.toFloat(),
                0
            )
        )
    }

    /**
     * Each chart-data emission is loaded on the main thread. switchMap then decides what follows:
     * a reset on a DAY chart switches to the instant-data stream, skipping empty JSON; any other
     * case yields a single Unit, which the subscriber ignores. A new chart-data emission cancels
     * the previous instant stream.
     */
    private fun bindChartData() {

        chartDataDisposable.clear()
        Observable.just(Unit).switchMap {
            viewModel.subjectChartData
        }.observeOn(AndroidSchedulers.mainThread())
            .switchMap {

                mMarboView?.LoadChartData(it.json, it.isReset)
                mMarboView?.let { marboView ->
                    updateByMotion(marboView)
                }

                val chartType = viewModel.relayChartType.value

                return@switchMap if (it.isReset && chartType == Enums.KChartType.DAY)
                    viewModel.subjectInstantChartData.filter { data ->
                        data.json.isNotEmpty()
                    } else Observable.just(Unit)
            }.subscribe {
                if (it is BaseKlineChartViewModel.ChartData) {
                    mMarboView?.LoadChartData(it.json, it.isReset)
                    mMarboView?.let { marboView ->
                        updateByMotion(marboView)
                    }
                }

            }.addTo(chartDataDisposable)
    }

    private fun setChartConfigListener(view: View) {

        // When the chart type changes, the stored sub-chart radio and the checked line boxes are
        // clicked again so their listeners re-emit. A box is clicked only if it was stored as
        // checked and is not checked now.
        relayChartType.subscribe { chartType ->
            // refresh the chart properties when switching between Day/Week K
            radio_group.get(viewModel.subChartIndex).performClick()

            val techLineStatus = viewModel.techLineStatus
            if (techLineStatus.isBooleanChecked && !view.checkBox_boolean.isChecked) {
                view.checkBox_boolean.performClick()
            }
            if (techLineStatus.isShortMaChecked && !view.checkBox_shortMA.isChecked) {
                view.checkBox_shortMA.performClick()
            }
            if (techLineStatus.isLongMaChecked && !view.checkBox_longMA.isChecked) {
                view.checkBox_longMA.performClick()
            }
        }.addTo(chartConfigDisposable)

        // Each of these emits the box's current state on subscribe, so combineLatest below can
        // emit immediately.
        val booleanChecked = view.checkBox_boolean.toRxCheck()
        val shortMAChecked = view.checkBox_shortMA.toRxCheck()
        val longMAChecked = view.checkBox_longMA.toRxCheck()
        // Like toRxCheck, this emits the currently checked id first and then every change. Setting
        // the listener replaces any earlier one on radio_group, so only the newest subscription
        // receives changes.
        val classification = Observable.create<Int> { emitter ->

            emitter.onNext(view.radio_group.checkedRadioButtonId)

            view.radio_group.setOnCheckedChangeListener { _, checkedId ->
                emitter.onNext(checkedId)
            }
        }

        // Builds one bit set from the five inputs and recomputes it whenever any input changes.
        // Example: volume radio (16) with the boolean box checked (4) and short MA checked on DAY
        // (1) gives 16 or 4 or 1 = 21. On WEEK the same short MA box adds 8 instead, giving 28,
        // and a checked long MA is dropped.
        Observable.combineLatest(
            relayChartType,
            booleanChecked,
            shortMAChecked,
            longMAChecked,
            classification,
            Function5<Enums.KChartType, Boolean, Boolean, Boolean, Int, Int> { t1,
                                                                               t2,
                                                                               t3,
                                                                               t4,
                                                                               t5 ->
                val chartType = t1

                // Saves the box states on every change, so the relayChartType subscription above
                // can click them again later.
                viewModel.techLineStatus = TechStatus(t2, t3, t4)

                // 先選趨勢
                var chartTypes = when (t5) {
                    R.id.radio_2 -> {
                        viewModel.subChartIndex = 2
                        32
                    }
                    R.id.radio_3 -> {
                        viewModel.subChartIndex = 3
                        256
                    }
                    R.id.radio_4 -> {
                        viewModel.subChartIndex = 4
                        512
                    }
                    R.id.radio_5 -> {
                        viewModel.subChartIndex = 5
                        768
                    }
                    R.id.price_radioButton -> {
                        viewModel.subChartIndex = 1
                        64
                    }
                    R.id.volume_radioButton -> {
                        viewModel.subChartIndex = 0
                        16
                    }
                    else -> {
                        // An unknown or missing radio id contributes no bits and leaves
                        // subChartIndex unchanged.
                        0
                    }
                }

                if (t2) {
                    chartTypes = chartTypes or 4
                }

                if (t3) {
                    // Reads the relay's current value rather than t1; long MA below uses t1.
                    chartTypes = if (relayChartType.value == Enums.KChartType.DAY) {
                        chartTypes or 1
                    } else {
                        chartTypes or 8
                    }
                }

                if (t4) {
                    // Long MA bits are added only on DAY, matching bindData, which hides that
                    // checkbox on other chart types.
                    if (chartType == Enums.KChartType.DAY) {
                        chartTypes = chartTypes or 2
                    }
                }

                return@Function5 chartTypes
            }).subscribe {
            // 趨勢選項
            mMarboView?.SetChartTypes(it)
            mMarboView?.let { marboView ->
                updateByMotion(marboView)
            }
        }.addTo(chartConfigDisposable)
    }

    private fun setListener(value: View) {
        // Each toggle is sent to the view model and also remembered, so recoverLastOperation can
        // restore it when the view is recreated.
        checkBox_recover_K.toRxCheck().subscribe {
            viewModel.checkRecoverK(it)
            viewModel.isRecoverKCheck = it
        }.addTo(disposable)


        value.go_to_draw_textView.setOnClickListener {
            // Below Android O a toast is shown instead of opening the editor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AnalyticService.logDrawLinePageButton(AnalyticService.DrawLinePageEnum.DRAW_LINE)
                kChartShot()
            } else Toast.makeText(
                requireContext(),
                getString(R.string.upgrade_your_phone_before_edit_k_line_msg),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Requests a bitmap of the chart surface; only a non-null result is passed to onDrawing. The
     * navigation below is issued in the same coroutine block, regardless of the bitmap callback.
     */
    private fun kChartShot() {
        lifecycleScope.launch {
            mMarboView?.getBitMapFromSurfaceView {
                if(it != null) {
                    onDrawing(it)
                }
            }
            val isFromSearch = stockDetailViewModel.isFromSearchActivity.value ?: false
            if (isFromSearch) {
                // When opened from search, the editor is added into FragmentBaseActivity's container on the
                // back stack, not started as a tab-less fragment.
                requireActivity().supportFragmentManager.beginTransaction().addToBackStack("SearchStockDetail").add(R.id.container, ImageEditorFragment.newInstance(), "SearchImageEditor").commit()
            } else {
                startWithoutTabs(ImageEditorFragment.newInstance())
            }
        }
    }

    /**
     * Picks the text colour and arrow from the up/down state: red with the up arrow for UP or
     * UP_LIMIT, green with the down arrow for DOWN or DOWN_LIMIT, otherwise white with no arrow,
     * which becomes a single space. It stamps the stock fields onto the bitmap and passes the
     * result to the shared editor view model.
     */
    internal fun onDrawing(bitMap: Bitmap) {
        var upDownString: String?
        var textColor: Int

        when (stockDetailViewModel.relayMainState.value?.ratioUpDownState) {
            Enums.RatioUpDownState.UP, Enums.RatioUpDownState.UP_LIMIT -> {
                textColor = ContextCompat.getColor(requireContext(), R.color.red_fb2d26)
                upDownString = resources.getString(R.string.up_arrow)
            }
            Enums.RatioUpDownState.DOWN, Enums.RatioUpDownState.DOWN_LIMIT -> {
                textColor = ContextCompat.getColor(requireContext(), R.color.green_39b54a)
                upDownString = resources.getString(R.string.down_arrow)
            }
            else -> {
                textColor = ContextCompat.getColor(requireContext(), R.color.white_255)
                upDownString = null
            }
        }

        // Chart types other than DAY and WEEK give a null image type.
        val type = when (relayChartType.value) {
            Enums.KChartType.DAY -> ImageType.DAY_K
            Enums.KChartType.WEEK -> ImageType.WEEK_K
            else -> null
        }

        try {

            // A missing main state falls back to the literal placeholder strings for id and name,
            // and "-" for price and ratio title.
            sharedViewModelEdit.createNewImage(
                stockDetailViewModel.relayMainState.value?.stockId ?: "股票代號",
                stockDetailViewModel.relayMainState.value?.stockName ?: "股票名稱",
                type,
                (bitMap.bitmapWithStockId(
                    stockDetailViewModel.relayMainState.value?.stockId
                        ?: "股票代號",
                    stockDetailViewModel.relayMainState.value?.stockName
                        ?: "股票名稱",
                    (stockDetailViewModel.relayMainState.value?.price ?: "-"),
                    upDownString
                        ?: " ",
                    stockDetailViewModel.relayMainState.value?.ratioUpDownTitle
                        ?: "-",
                    textColor)
                )
            )
        } catch (e: Exception) {
            // Any failure in composing or storing the image is only logged at debug level; no
            // image is created and the user is not told.
            Log.d(TAG, e.message.toString())
        }
    }



    /**
     * setOnCheckedChangeListener keeps one listener per box, so a newer subscription silently
     * takes over events from an older one on the same box.
     */
    private fun CheckBox.toRxCheck(): Observable<Boolean> {

        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            emitter.onNext(this.isChecked)

            setOnCheckedChangeListener { checkBox, isChecked ->
                emitter.onNext(isChecked)
            }
        }
    }

    override fun onDestroyView() {
        // Only the bindData and setListener subscriptions are cleared here; the chart-data and
        // config sets are cleared in onSupportInvisible.
        disposable.clear()
        mMarboView = null
        super.onDestroyView()
    }

    private fun goDefaultPosition() {
        // Without arguments nothing is clicked. With arguments, the stored sub-tab is clicked
        // again on every resume, replacing whatever radio the user had picked; a missing key reads
        // as 0, the first child.
        arguments?.run {
            val defaultPosition = getInt(KEY_SUB_TAB_POSITION)
            radio_group.getChildAt(defaultPosition).performClick()
        }
    }
}
