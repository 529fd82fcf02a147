/*
 * Hosts four child list pages in one container and shows one at a time, chosen by the radio
 * group's checked id kept in ShortPriceVolumeViewModel. The path runs onCreateView (build the
 * scroll-sync helper, inflate, set views and listeners), then onActivityCreated (create or recover
 * the children, pick the first tab, then bindData). Child pages hand their RecyclerViews to
 * addViewToSync, so scroll-to-top requests from the view model reach every list at once. Market
 * index values come from MainFragmentViewModel. A 1.5 s ticker and the registered lists are
 * released in onDestroyView.
 */
package cmoney.com.boringchan.view.shorts

import android.app.Activity
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utils.RecyclerViewSyncHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.view.custom.TrialTipView
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.view.market_index.MarketIndexMainFragment
import cmoney.com.boringchan.view.more.CommunityBaseActivity
import cmoney.com.boringchan.view.widget.HorizontalScrollTextView
import cmoney.com.boringchan.view.widget.TWIndexAutoSwitchButton
import cmoney.com.boringchan.viewModel.CommunityNotifiedViewModel
import cmoney.com.boringchan.viewModel.MainFragmentViewModel
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel
import cmoney.com.boringchan.viewModel.ShortPriceVolumeViewModel
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import me.yokeyword.fragmentation.SupportFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements SyncScrollHelper so that child pages can register their lists with this fragment's
 * single RecyclerViewSyncHelper.
 */
class ChooseShortMainFragment: BaseFragment(), RecyclerViewSyncHelper.SyncScrollHelper {

    /**
     * The tab constants serve both as slots in mFragments and as the tab value sent to
     * logPickUpPageChangeTab.
     */
    companion object {
        const val TAB_PRICE_AMOUNT = 0
        const val TAB_CHIPS_FOCUS = 1
        const val TAB_CORPORATE_BUY_SELL = 2
        const val TAB_BASIC = 3
        fun newInstance() = ChooseShortMainFragment().apply {
            arguments = Bundle()
        }

        /**
         * Request code for the community page. Any result for it, whatever its resultCode,
         * re-checks for new posts.
         */
        const val COMMUNITY_ACTION = 700
    }

    /**
     * Created in onCreateView. Calls to addViewToSync made before then are dropped by the safe
     * call.
     */
    private var syncScrollHelper: RecyclerViewSyncHelper? = null
    /**
     * Four slots indexed by the TAB_ constants. They are filled in onActivityCreated before
     * bindData, which is the first code to read them.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(4)
    /**
     * Holds the index-button ticker. It is cleared, not disposed, in onDestroyView, so the same
     * container can take a new subscription if the view is created again.
     */
    private val disposable = CompositeDisposable()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so fragments in the same activity
     * that ask for it get the same instance.
     */
    private val viewModel: ShortPriceVolumeViewModel by sharedViewModel()

    /**
     * The application is passed as a Koin parameter when the activity-scoped MainFragmentViewModel
     * is first built.
     */
    private val parentViewModel: MainFragmentViewModel by sharedViewModel(){ parametersOf(requireActivity().application) }

    private val communitySharedNotifiedViewModel:CommunityNotifiedViewModel by sharedViewModel()

    override fun addViewToSync(recyclerView: RecyclerView) {
        syncScrollHelper?.addRecyclerView(recyclerView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        syncScrollHelper = RecyclerViewSyncHelper()
        val view = inflater.inflate(R.layout.fragment_choose_main, container, false)
        setViews(view)
        setListener(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The container stays hidden while the children are shown and hidden below, and it is
        // revealed in the post block that follows.
        requireView().findViewById<FrameLayout>(R.id.container_fragment).visibility = View.INVISIBLE
        // A found ShortPriceVolumeFragment means the children already exist, for example after a
        // restore. They are then looked up again, not created a second time, which avoids stacking
        // duplicate pages in the container.
        val fragment = findChildFragment(ShortPriceVolumeFragment::class.java)
        if (fragment == null) {
            mFragments[TAB_PRICE_AMOUNT] = ShortPriceVolumeFragment.newInstance()
            mFragments[TAB_CHIPS_FOCUS] = ShortChipFocusFragment.newInstance()
            mFragments[TAB_CORPORATE_BUY_SELL] = ShortNetBuySellFragment.newInstance()
            mFragments[TAB_BASIC] = ShortBasicInfoFragment.newInstance()

            loadMultipleRootFragment(R.id.container_fragment, TAB_PRICE_AMOUNT,
                mFragments[TAB_PRICE_AMOUNT], mFragments[TAB_CHIPS_FOCUS], mFragments[TAB_CORPORATE_BUY_SELL]
                , mFragments[TAB_BASIC])
        }
        else {
            mFragments[TAB_PRICE_AMOUNT] = fragment
            mFragments[TAB_CHIPS_FOCUS] = findChildFragment(ShortChipFocusFragment::class.java)
            mFragments[TAB_CORPORATE_BUY_SELL] = findChildFragment(ShortNetBuySellFragment::class.java)
            mFragments[TAB_BASIC] = findChildFragment(ShortBasicInfoFragment::class.java)
        }
        // The calls run from the last tab to the first, so the price-amount page is the one left
        // showing.
        showHideFragment(mFragments[TAB_BASIC])
        showHideFragment(mFragments[TAB_CORPORATE_BUY_SELL])
        showHideFragment(mFragments[TAB_CHIPS_FOCUS])
        showHideFragment(mFragments[TAB_PRICE_AMOUNT])

        post {
            view?.findViewById<FrameLayout>(R.id.container_fragment)?.visibility = View.VISIBLE
        }
        // Runs after mFragments is filled, because the radio observer indexes into it at once if a
        // checked id is already stored.
        bindData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 800 is the request code used when opening the stock search page
        if (resultCode == Activity.RESULT_OK && requestCode == 800) {
            // 800 is the search request code below. Only a successful return reloads the initial
            // data.
            BoringChanService.getInstance().loadInitData()
        }

        if (requestCode == COMMUNITY_ACTION) {
            communitySharedNotifiedViewModel.checkIsRemainNew()
        }
    }


    /**
     * Visibility changes are forwarded so the shared view model knows when this page is on screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        viewModel.onVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    private fun setViews(view: View) {
        // The third right icon of the navigation bar is marked activated while the community view
        // model reports a new post.
        communitySharedNotifiedViewModel.isNewPost.observe(viewLifecycleOwner, Observer{
            Log.d(TAG, "CommunityViewModel observe new post = $it")
            view.findViewById<Navigation>(R.id.navigation).findViewById<ImageView>(R.id.right_3_imageView).isActivated = it
        })
        view.findViewById<Navigation>(R.id.navigation).title = getString(R.string.short_choose_stock)
        view.findViewById<TrialTipView>(R.id.trialTipView).setTitle(R.string.trial_title_longShort)
        // The trial tip is hidden for pro users and shown to everyone else.
        view.findViewById<TrialTipView>(R.id.trialTipView).visibility = if (UserService.instance.authState.isPro()) View.GONE else View.VISIBLE
    }

    private fun setListener(view: View) {
        // This filter entry and the navigation right button open the same filter page. They differ
        // only in the OpenShortConditionsFrom value and the analytics source.
        view.findViewById<ConstraintLayout>(R.id.container_filters).setOnClickListener {
            startWithoutTabs(ShortConditionsFilterFragment.newInstance(OpenShortConditionsFrom.Text))
            AnalyticService.enterFilterPageFrom(AnalyticService.FilterPageFromEnum.TitleCondition)
        }

        view.findViewById<Navigation>(R.id.navigation).rightButtonClickListener = View.OnClickListener {
            startWithoutTabs(ShortConditionsFilterFragment.newInstance(OpenShortConditionsFrom.Icon))
            AnalyticService.enterFilterPageFrom(AnalyticService.FilterPageFromEnum.NavCondition)
        }

        // If the user guid or auth token is null, the listener returns early and the search page
        // is not opened.
        view.findViewById<Navigation>(R.id.navigation).rightButton2ClickListener = View.OnClickListener {
            val context = requireContext()
            val param = MemberApiParam(
                9,
                UserService.instance.guid ?: return@OnClickListener,
                UserService.instance.authToken ?: return@OnClickListener
            )
            val page = GoToBoringChanSingleStock()
            // The result comes back through onActivityResult with code 800.
            startActivityForResult(SearchActivity.createIntent(context, param, stockSourceType = StockSourceType.TW, intentCreator = page), 800)
            AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.SEARCH)
        }

        view.findViewById<Navigation>(R.id.navigation).rightButton3ClickListener = View.OnClickListener {
            AnalyticService.clickVideoIcon(AnalyticService.ClickVideoFrom.SHORT)
            startActivityForResult(CommunityBaseActivity.newInstance(requireContext()), COMMUNITY_ACTION)
        }

        // The tab does not switch here. The checked id is stored in the view model, and the
        // dataCheckedRadioId observer in bindData does the switch, so a value set elsewhere also
        // changes the tab.
        view.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _: RadioGroup?, i: Int ->
            viewModel.dataCheckedRadioId.value = i
        }

        // Opens the subscription page from the trial tip and logs where it was opened from.
        view.findViewById<TrialTipView>(R.id.trialTipView).setUpGradeListener {
            IAPHelper.showSubscriptionPage(this)
            AnalyticService.logOpenIAP(AnalyticService.OpenIAPFrom.ChooseLogShort)
        }

        // Each index on the auto-switching button opens the market index page for its own index
        // type.
        view.findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).setListener(object: TWIndexAutoSwitchButton.OnIndexClickListener{
            override fun onTWA00Click() {
                startWithoutTabs(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.TAIEX))
            }

            override fun onTWC00Click() {
                startWithoutTabs(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.OTC_INDEX))
            }

        })
    }

    private fun bindData() {
        // A null or empty filtered list shows the empty view and removes the container from
        // layout. Any non-empty list reverses both.
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer {
            if (it == null || it.isEmpty()) {
                requireView().findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.container_fragment).visibility = View.GONE
            }
            else {
                requireView().findViewById<FrameLayout>(R.id.container_fragment).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.empty_view).visibility = View.GONE
            }
        })

        viewModel.liveDataConditionsText.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tv_conditions).text = it
        })


        // A null id is ignored, and so is any id not named in the when below. Each matched id
        // shows its page and logs its tab index.
        viewModel.dataCheckedRadioId.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            when(it){
                R.id.radio_0 -> {
                    showHideFragment(mFragments[TAB_PRICE_AMOUNT])
                    AnalyticService.logPickUpPageChangeTab(TAB_PRICE_AMOUNT)
                }
                R.id.price_radioButton -> {
                    showHideFragment(mFragments[TAB_CHIPS_FOCUS])
                    AnalyticService.logPickUpPageChangeTab(TAB_CHIPS_FOCUS)

                }
                R.id.radio_2 -> {
                    showHideFragment(mFragments[TAB_CORPORATE_BUY_SELL])
                    AnalyticService.logPickUpPageChangeTab(TAB_CORPORATE_BUY_SELL)
                }
                R.id.radio_3 -> {
                    showHideFragment(mFragments[TAB_BASIC])
                    AnalyticService.logPickUpPageChangeTab(TAB_BASIC)
                }
            }

        })

        // The emitted value is not read. Each emission scrolls every registered list back to the
        // top.
        viewModel.liveDataPushTop.observe(viewLifecycleOwner, Observer{
            syncScrollHelper?.pushTop()
        })

        // Each change of sort method shows its text resource as a short toast.
        viewModel.currentShortSortingMethod.observe(viewLifecycleOwner, Observer{
            Toast.makeText(requireContext(), it.textResId, Toast.LENGTH_SHORT).show()
        })

        // Switches the displayed index on the button every 1.5 s while the fragment is visible
        Observable.interval(1500, TimeUnit.MILLISECONDS)
            .filter { isVisible }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // The interval emits off the main thread, and only ticks that arrive while the
                // fragment is visible are moved to the main thread to advance the button. The
                // subscription lives in disposable until onDestroyView.
                requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).tick()
            }.addTo(disposable)

        // The latest change for each index is pushed into the button, which shows whichever index
        // it is currently switched to.
        parentViewModel.twa00Change.observe(viewLifecycleOwner, Observer{
            requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).updateTWA00IndexChange(it)
        })

        parentViewModel.twc00Change.observe(viewLifecycleOwner, Observer{
            requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).updateTWC00IndexChange(it)
        })

        // An empty market-info value hides the scrolling text. Any other value is set first and
        // then shown.
        parentViewModel.marketInfo.observe(viewLifecycleOwner, Observer{
            if (it.isEmpty()) {
                requireView().findViewById<HorizontalScrollTextView>(R.id.hst_market_info).visibility = View.GONE
            }
            else {
                requireView().findViewById<HorizontalScrollTextView>(R.id.hst_market_info).setText(it)
                requireView().findViewById<HorizontalScrollTextView>(R.id.hst_market_info).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Registered lists are cleared so the helper holds no views from the destroyed layout. The
     * ticker is stopped before super so no tick can reach a view that is gone.
     */
    override fun onDestroyView() {
        syncScrollHelper?.recyclerViews?.clear()
        disposable.clear()
        super.onDestroyView()
    }

}
