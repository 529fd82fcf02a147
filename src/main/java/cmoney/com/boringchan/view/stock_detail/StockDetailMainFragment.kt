/*
 * Hosts a stock detail screen that switches among seven child fragments through a bottom radio
 * group, and wires its header buttons and image-review popup to shared view models. Arguments from
 * newInstance are read in two places: onActivityCreated uses them to seed StockDetailViewModel and
 * the K-line sub tab, and onResume uses them to set the tab position. onCreateView builds the
 * review popup first. onActivityCreated then creates or recovers the children, subscribes to view
 * model streams and installs listeners, all of which need the inflated view. Rx subscriptions
 * share one CompositeDisposable that onDestroyView clears, and LiveData observers are tied to the
 * view lifecycle.
 */
package cmoney.com.boringchan.view.stock_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.fragment.app.FragmentTransaction

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.monitor.MonitorEditorFragment
import cmoney.com.boringchan.view.stock_detail.editImage.ImageInfo
import cmoney.com.boringchan.view.stock_detail.editImage.ReviewPictureWindowManager
import cmoney.com.boringchan.viewModel.EditImageViewModel
import cmoney.com.boringchan.viewModel.StockDetailViewModel
import cmoney.com.boringchan.viewModel.TrialQuotaViewModel

import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class StockDetailMainFragment : BaseFragment() {

    companion object{
        /**
         * Bundle key for the stock id shown first; this and the id list key are read back in
         * onActivityCreated and handed to setInitialValue.
         */
        const val FIRST_TARGET_ID = "firstId"
        const val TARGET_ID_ARRAY_KEY = "targetArray"

        private const val DOC_NO_KEY = "docNo"

        /**
         * Read in onResume. A bundle from the first newInstance lacks this key, and getInt then
         * yields 0, so the first tab is chosen.
         */
        private const val TAB_POSITION_KEY = "TAB_POSITION_KEY"

        /**
         * Passed to BaseKLineChartFragment as its sub tab when the children are first created; a
         * missing key reads as 0.
         */
        private const val SUB_TAB_POSITION_KEY = "SUB_TAB_POSITION_KEY"
        private const val IS_FROM_SEARCH_KEY = "IS_FROM_SEARCH_KEY"

        /**
         * Builds the fragment without tab positions, so both tab keys fall back to 0 when read;
         * targetArray may be null.
         */
        fun newInstance(id:String, targetArray:ArrayList<String>?=null,docNo:Int = 0,isFromSearch:Boolean= false): StockDetailMainFragment {
            val fragment = StockDetailMainFragment()
            fragment.arguments = Bundle().also {
                it.putString(FIRST_TARGET_ID,id)
                it.putStringArrayList(TARGET_ID_ARRAY_KEY,targetArray)
                it.putInt(DOC_NO_KEY,docNo)
                it.putBoolean(IS_FROM_SEARCH_KEY,isFromSearch)
            }
            return fragment
        }

        /**
         * Same as the other factory but also stores the main and sub tab positions; both have no
         * default, so a call naming them picks this overload.
         */
        fun newInstance(id:String, targetArray:ArrayList<String>?=null, docNo:Int = 0,tabPosition: Int,subTabPosition:Int,isFromSearch:Boolean = false): StockDetailMainFragment {
            val fragment = StockDetailMainFragment()
            fragment.arguments = Bundle().also {
                it.putString(FIRST_TARGET_ID,id)
                it.putStringArrayList(TARGET_ID_ARRAY_KEY,targetArray)
                it.putInt(DOC_NO_KEY,docNo)
                it.putInt(TAB_POSITION_KEY,tabPosition)
                it.putInt(SUB_TAB_POSITION_KEY,subTabPosition)
                it.putBoolean(IS_FROM_SEARCH_KEY,isFromSearch)
            }
            return fragment
        }
    }

    /**
     * Pushes the stored tab position into the shared view model on each resume. The run branch is
     * taken only when arguments is null, since getInt on an existing bundle returns 0 for a
     * missing key.
     */
    override fun onResume() {
        super.onResume()
        arguments?.getInt(TAB_POSITION_KEY)?.let {
            detailViewModel.setTabPosition(tabPosition = it)
        } ?: run {
            detailViewModel.setTabPosition(tabPosition = 0)
        }

        // The image URI observer is registered against the view lifecycle, so LiveData removes it
        // when the view is destroyed.
        sharedViewModelEdit.liveImageUriList.observe(viewLifecycleOwner, ImageUriListObserver(fragment = this@StockDetailMainFragment))

    }

    /**
     * Scoped to this fragment by Koin; used for trial quota deductions and the trialAvailable
     * observer.
     */
    private val trialViewModel: TrialQuotaViewModel by viewModel()

    /**
     * Activity-scoped through sharedViewModel, so other fragments of the same activity share its
     * target id, tab position and main state.
     */
    private val detailViewModel: StockDetailViewModel by sharedViewModel<StockDetailViewModel>()

    /**
     * Activity-scoped edit-image state holding the review-on flag and the image URI list.
     */
    private val sharedViewModelEdit : EditImageViewModel by sharedViewModel<EditImageViewModel>()

    /**
     * Coroutine scope on the main dispatcher, reachable from other classes in this module.
     */
    internal val scope = CoroutineScope(Dispatchers.Main)

    /**
     * 總共七個子Fragment
     * */
    private val mFragments: Array<SupportFragment?> = arrayOfNulls(7)

    /**
     * Holds every Rx subscription made by setView, bindData and setListener. onDestroyView clears
     * it rather than disposing it, so it can take new subscriptions if the view is created again.
     */
    private val disposable = CompositeDisposable()

    private var currentId = ""

    /**
     * Assigned in setView during onCreateView, so it already exists when onDestroyView closes it.
     */
    internal lateinit var reviewPictureWindowManager: ReviewPictureWindowManager

    /**
     * Inflates the layout and wires the review popup at once; the remaining wiring waits for
     * onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stock_detail_main, container, false).also {
            setView(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Seeds the shared view model with the first id, the optional id list and the search flag;
        // a missing search flag reads as false.
        detailViewModel.setInitialValue(arguments?.getString(FIRST_TARGET_ID)
            , arguments?.getStringArrayList(TARGET_ID_ARRAY_KEY),
            arguments?.getBoolean(IS_FROM_SEARCH_KEY))

        val subTabPosition = arguments?.getInt(SUB_TAB_POSITION_KEY) ?: 0


        // Finding a BaseKLineChartFragment among the children means the child manager was
        // restored, so the existing seven are looked up instead of being added again. Slot order
        // is: 0 K-line (day and week), 1 trend, 2 top five, 3 major, 4 corporation, 5 margin
        // financing, 6 income. The radio listener relies on this order.
        val firstFragment = findChildFragment(BaseKLineChartFragment::class.java)
        if (firstFragment == null) {
            mFragments[0] = BaseKLineChartFragment.newInstance(sunTabPosition = subTabPosition)
            mFragments[1] = TrendChartFragment.newInstance()
            mFragments[2] = TopFiveFragment.newInstance()
            mFragments[3] = DetailMajorFragment.newInstance()
            mFragments[4] = DetailCorporationFragment.newInstance()
            mFragments[5] = MarginFinancingFragment.newInstance()
            mFragments[6] = DetailIncomeFragment.newInstance()

            // Adds all seven to frameLayout_content with index 0 shown and the rest hidden, so the
            // K-line chart appears first.
            loadMultipleRootFragment(
                R.id.frameLayout_content
                , 0
                , mFragments[0]
                , mFragments[1]
                , mFragments[2]
                , mFragments[3]
                , mFragments[4]
                , mFragments[5]
                , mFragments[6]
            )
        } else {
            // 这里我们需要拿到mFragments的引用,也可以通过getChildFragment获取

            mFragments[0] = firstFragment
            // References are re-read so the radio listener toggles the restored instances.
            mFragments[1] = findChildFragment(TrendChartFragment::class.java)
            mFragments[2] = findChildFragment(TopFiveFragment::class.java)
            mFragments[3] = findChildFragment(DetailMajorFragment::class.java)
            mFragments[4] = findChildFragment(DetailCorporationFragment::class.java)
            mFragments[5] = findChildFragment(MarginFinancingFragment::class.java)
            mFragments[6] = findChildFragment(DetailIncomeFragment::class.java)
        }
        // The view was returned by onCreateView, so it is normally set here; the three calls need
        // the root to find buttons and the radio group.
        view?.let {
            bindData(it)
            setListener(it)
            setObserveDefaultPosition(it)

        }
    }

    /**
     * Sets up a loop for the review popup. The checkbox opens or closes the popup, the popup
     * reports its on state back through setReviewOn, and ReviewOnObserver reacts to
     * liveIsReviewOn.
     */
    private fun setView(view: View){
        sharedViewModelEdit.liveIsReviewOn.observe(viewLifecycleOwner, ReviewOnObserver(view = view))
        reviewPictureWindowManager = ReviewPictureWindowManager.newInstance(context = requireContext()) { isReviewOn -> sharedViewModelEdit.setReviewOn(isReviewOn = isReviewOn) }
        view.findViewById<CheckBox>(R.id.review_edit_image_checkBox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    reviewPictureWindowManager.showAt(anchorView = view)
                } else {
                    reviewPictureWindowManager.close()
                }
            }
        })
        // distinctUntilChanged skips a repeat of an equal image list, so the checkbox is updated
        // only when the list changes.
        reviewPictureWindowManager.getDataRelay()
            .distinctUntilChanged()
            .subscribe(
                object : Consumer<List<ImageInfo>>{
                    override fun accept(t: List<ImageInfo>?) {
                        view.findViewById<CheckBox>(R.id.review_edit_image_checkBox).apply {
                            // A non-empty list shows the checkbox with the review text in its
                            // activated state. An empty list hides it and closes any open popup.
                            if (t!!.isNotEmpty()) { // if no image, hide the check box
                                visibility = View.VISIBLE
                                text = getString(R.string.review_image_on)
                                isActivated = true
                            } else {
                                visibility = View.GONE
                                isActivated = false
                                reviewPictureWindowManager.close()
                            }
                        }
                    }
                }
            ).addTo(disposable)
    }

    /**
     * Links view model streams to the edit-image state and to the main-state consumer.
     */
    private fun bindData(rootView: View) {
        //EditImage - 讓畫線圖可以刷新圖片
        detailViewModel.currentTargetId
            .distinctUntilChanged()
            .subscribe(object : Consumer<String> {
                // Each new stock id reloads the edited image URIs so drawings follow the current
                // stock; the same id twice in a row triggers no reload.
                override fun accept(t: String?) {
                    sharedViewModelEdit.fetchEditImageUris(newStockId = t!!)
                }
            }).addTo(compositeDisposable = disposable)

        // Every main state emission goes to RelayMainStateConsumer together with the root view.
        detailViewModel.relayMainState
            .subscribe(RelayMainStateConsumer(fragment = this@StockDetailMainFragment, rootView = rootView))
            .addTo(disposable)
    }



    /**
     * Builds the bottom tab listener. With isByClick true, every tab logs analytics, and all tabs
     * except daily K also deduct one trial quota. With false, neither happens, so a tab checked
     * from code costs nothing. Day K, week K and trend show the image checkbox; the other tabs
     * hide it. Example: checking radio_week_k by click logs weekly K, deducts TrialWeekK, shows
     * slot 0 and sends WEEK to its relayChartType.
     */
    internal fun radioGroupClickChangeListener(isByClick:Boolean = true): RadioGroup.OnCheckedChangeListener {
        return RadioGroup.OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.day_k_radioButton -> {
                    if (isByClick)
                        AnalyticService.logDetailPageChangeTab(AnalyticService.StockSubPageEnum.SUB_PAGE_DAILY_K)

                    // Day and week share slot 0; only the chart type pushed afterwards tells them
                    // apart.
                    showHideFragment(mFragments[0])
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { showImageCheckBox ->
                        showImageCheckBox.apply {
                            visibility = View.VISIBLE
                        }
                    }
                    (mFragments[0] as? BaseKLineChartFragment)?.relayChartType?.accept(Enums.KChartType.DAY)
                }
                R.id.radio_coupon -> {
                    if (isByClick){
                        AnalyticService.logDetailPageChangeTab(AnalyticService.StockSubPageEnum.SUB_PAGE_CAPITAL)
                        trialViewModel.minusQuotaOnce(from = AnalyticService.OpenIAPFrom.TrialCapital)
                    }
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.GONE
                        }
                    }
                    showHideFragment(mFragments[5])
                }
                R.id.radio_institutional -> {
                    if (isByClick) {
                        AnalyticService.logDetailPageChangeTab(AnalyticService.StockSubPageEnum.SUB_PAGE_INSTITUTION)
                        trialViewModel.minusQuotaOnce(from = AnalyticService.OpenIAPFrom.TrialInstitutional)
                    }
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.GONE
                        }
                    }
                    showHideFragment(mFragments[4])
                }
                R.id.radio_majorBuySell -> {
                    if (isByClick) {
                        AnalyticService.logDetailPageChangeTab( AnalyticService.StockSubPageEnum.SUB_PAGE_FORCE )
                        trialViewModel.minusQuotaOnce( from = AnalyticService.OpenIAPFrom.TrialMainForce)
                    }
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.GONE
                        }
                    }
                    showHideFragment(mFragments[3])
                }
                R.id.radio_revenue -> {
                    if (isByClick) {
                        AnalyticService.logDetailPageChangeTab( AnalyticService.StockSubPageEnum.SUB_PAGE_REVENUE )
                        trialViewModel.minusQuotaOnce(from = AnalyticService.OpenIAPFrom.TrialRevenue)
                    }
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.GONE
                        }
                    }
                    showHideFragment(mFragments[6])
                }
                R.id.radio_topFive -> {
                    if (isByClick){
                        AnalyticService.logDetailPageChangeTab(AnalyticService.StockSubPageEnum.SUB_PAGE_FIVE)
                        trialViewModel.minusQuotaOnce(from = AnalyticService.OpenIAPFrom.TrialFiveFile)
                    }
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.GONE
                        }
                    }
                    showHideFragment(mFragments[2])
                }
                R.id.radio_trend -> {
                    if (isByClick){
                        AnalyticService.logDetailPageChangeTab(AnalyticService.StockSubPageEnum.SUB_PAGE_TREND)
                        trialViewModel.minusQuotaOnce(from = AnalyticService.OpenIAPFrom.TrialTrendLine)
                    }
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.VISIBLE
                        }
                    }
                    showHideFragment(mFragments[1])
                }
                R.id.radio_week_k -> {
                    if (isByClick) {
                        AnalyticService.logDetailPageChangeTab(AnalyticService.StockSubPageEnum.SUB_PAGE_WEEKLY_K)
                        trialViewModel.minusQuotaOnce(from = AnalyticService.OpenIAPFrom.TrialWeekK)
                    }
                    showHideFragment(mFragments[0])
                    view?.findViewById<CheckBox>(R.id.review_edit_image_checkBox)?.let { checkBox ->
                        checkBox.apply {
                            visibility = View.VISIBLE
                        }
                    }
                    (mFragments[0] as? BaseKLineChartFragment)?.relayChartType?.accept(Enums.KChartType.WEEK)

                }
            }
        }
    }

    /**
     * Wires the radio group and header buttons. Rx click streams use throttleFirst of one second,
     * so taps within a second of the first are dropped. The up and down buttons are plain
     * listeners with no throttle.
     */
    private fun setListener(view: View) {
        // 监听底部 tab, 切换子Fragment
        view.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(
            radioGroupClickChangeListener(true)
        )

        // 返回鍵
        view.findViewById<ImageView>(R.id.imageButton_back)
            .toRxClick()
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe(object:Consumer<Unit>{
                override fun accept(t: Unit?) {
                    pop()
                    // Pops first, then also finishes the activity when it is a
                    // FragmentBaseActivity.
                    if (activity is FragmentBaseActivity)
                        activity?.finish()
                }

            }).addTo(disposable)

        // 往上鍵
        view.findViewById<ImageButton>(R.id.imageButton_up).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Only asks the view model to move; any refresh comes through the streams
                // subscribed in bindData.
                detailViewModel.changeToPrevTarget()
            }
        })

        // 往下鍵
        view.findViewById<ImageButton>(R.id.imageButton_down).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                detailViewModel.changeToNextTarget()
            }
        })


        //加自選股
        view.findViewById<ImageButton>(R.id.imageButton_groupStock)
            .toRxClick()
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe(object:Consumer<Unit>{
                override fun accept(t: Unit?) {
                    val factory = AddEntryDialogFragment.Factory()

                    // Returns without a dialog while the main state, its stockId or its stockName
                    // is null.
                    val target = detailViewModel.relayMainState.value?.stockId ?: return

                    val targetName =
                        detailViewModel.relayMainState.value?.stockName ?: return
                    // marketType 0 and position -1 are fixed for every stock added from this
                    // screen.
                    factory.getAddStockDialogFragment(isFromHistory = false,key = target, name = targetName, marketType = 0,position = -1).show(parentFragmentManager,"AddEntryDialogFragment")
                    AnalyticService.setAddingGroupStockPort(from = AnalyticService.FromPage.DETAIL_CHART)

                }
            }).addTo(disposable)

        // 警示監控鍵
        view.findViewById<ImageButton>(R.id.imageButton_monitor)
            .toRxClick()
            .throttleFirst(1,TimeUnit.SECONDS)
            .subscribe(object:Consumer<Unit>{
                override fun accept(t: Unit?) {
                    // Inside a FragmentBaseActivity, the editor is added over the parent manager's
                    // frameLayout_content without removing this fragment; otherwise
                    // startWithoutTabs opens it. Both branches need relayMainState to hold a
                    // value, because the !! throws otherwise.
                    if (activity is FragmentBaseActivity) {
                        with(parentFragmentManager.beginTransaction()) {
                            setReorderingAllowed(true)
                            setTransition(
                                FragmentTransaction.TRANSIT_FRAGMENT_FADE
                            )
                            add(
                                R.id.frameLayout_content,
                                MonitorEditorFragment.newInstance(
                                    symbolCode = detailViewModel.relayMainState.value!!.targetId
                                )
                            )
                            commit()
                        }
                    } else {
                        startWithoutTabs(
                            MonitorEditorFragment.newInstance(
                                symbolCode = detailViewModel.relayMainState.value!!.targetId
                            )
                        )
                    }
                    AnalyticService.enterMonitorEditor(from = AnalyticService.MonitorEditorPort.DETAIL_CHART)

                }

            }).addTo(disposable)
    }

    /**
     * Fragmentation visibility callbacks forward the shown or hidden state to the shared view
     * model.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        detailViewModel.changeVisibility(true)
    }


    override fun onSupportInvisible() {
        super.onSupportInvisible()
        detailViewModel.changeVisibility(false)
    }

    /**
     * Clears subscriptions before the view goes, so no consumer touches a destroyed view, and
     * closes the popup anchored to it.
     */
    override fun onDestroyView() {
        disposable.clear()
        reviewPictureWindowManager.close()
        super.onDestroyView()
    }

    /**
     * Both observers are bound to the view lifecycle and receive this fragment and the root view.
     */
    private fun setObserveDefaultPosition(view: View){
        detailViewModel.tabPosition.observe(viewLifecycleOwner, TabPositionObserver(fragment = this@StockDetailMainFragment, mainView = view))
        trialViewModel.trialRepository.trialAvailable.observe(viewLifecycleOwner, TrialAvailableObserver(fragment = this@StockDetailMainFragment, view = view))
    }

}
