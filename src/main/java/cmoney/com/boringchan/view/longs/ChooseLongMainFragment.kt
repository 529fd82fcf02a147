/*
 * Hosts the long-stock picking screen: a header with navigation buttons, a trial tip, a
 * market-index ticker and a conditions bar, above four child tab fragments stacked in one
 * container. Views are inflated and wired in onCreateView. In onActivityCreated the tabs are
 * created or recovered and bindData is called. Most state goes through the activity-scoped
 * LongPriceVolumeViewModel: the radio group writes the checked id into it, and its observer
 * switches tabs and logs analytics. Rx subscriptions share one CompositeDisposable, and the
 * RecyclerViewSyncHelper is filled by child lists through addViewToSync. Both are cleared in
 * onDestroyView.
 */
package cmoney.com.boringchan.view.longs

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
import cmoney.com.boringchan.model.BoringChanSymbol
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
import cmoney.com.boringchan.viewModel.LongPriceVolumeViewModel
import cmoney.com.boringchan.viewModel.MainFragmentViewModel
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel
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

class ChooseLongMainFragment : BaseFragment(), RecyclerViewSyncHelper.SyncScrollHelper {

	/**
	 * Tab constants are indexes into mFragments and are also the values sent to
	 * logPickUpPageChangeTab. COMMUNITY_ACTION is the request code for the community screen,
	 * checked in onActivityResult.
	 */
	companion object {
		const val KEY_INDEX_POSITION = "INDEX_POSITION"
		const val TAB_PRICE_AMOUNT = 0 // 價量面概覽
		const val TAB_CHIPS_FOCUS = 1 // 黑馬籌碼
		const val TAB_CORPORATE_BUY_SELL = 2 // 三大法人買賣超
		const val TAB_BASIC = 3 // 基本面
		const val COMMUNITY_ACTION = 700

		fun newInstance(): ChooseLongMainFragment {
			return ChooseLongMainFragment().apply {
				arguments = Bundle()
			}

		}

		/**
		 * Stores goPosition in the arguments under KEY_INDEX_POSITION, while the no-argument
		 * factory attaches an empty Bundle.
		 */
		fun newInstance(goPosition: Int): ChooseLongMainFragment {
			return ChooseLongMainFragment().apply {
				arguments = Bundle().apply {
					putInt(KEY_INDEX_POSITION, goPosition)
				}
			}
		}
	}

	private var syncScrollHelper: RecyclerViewSyncHelper? = null
	/**
	 * Holds exactly four slots, one per TAB_ constant from 0 to 3, and is filled in
	 * onActivityCreated.
	 */
	private val mFragments = arrayOfNulls<SupportFragment>(4)
	private val disposable = CompositeDisposable()
	/**
	 * The Koin sharedViewModel delegates resolve against the activity, so child fragments using
	 * the same delegate see the same instances. MainFragmentViewModel is built with the
	 * application as its parameter.
	 */
	private val viewModel: LongPriceVolumeViewModel by sharedViewModel()
	private val parentViewModel: MainFragmentViewModel by sharedViewModel { parametersOf(requireActivity().application) }
	private val communitySharedNotifiedViewModel: CommunityNotifiedViewModel by sharedViewModel()

	/**
	 * Child lists register here to scroll together. If this is called before onCreateView has
	 * created the helper, the call does nothing.
	 */
	override fun addViewToSync(recyclerView: RecyclerView) {
		syncScrollHelper?.addRecyclerView(recyclerView)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {
		syncScrollHelper = RecyclerViewSyncHelper()
		val view = inflater.inflate(R.layout.fragment_choose_main, container, false)
		setViews(view)
		setListener(view)
		return view
	}

	/**
	 * The container is hidden while the tab fragments are attached and switched. It is made
	 * visible again in a posted Runnable, so the change happens after the current message on the
	 * view's queue.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		requireView().findViewById<FrameLayout>(R.id.container_fragment).apply {
			visibility = View.INVISIBLE
		}
		val childFragment = findChildFragment(LongPriceVolumeFragment::class.java)
		// When restoring state, the child fragments are already attached, so they are looked up by
		// class instead of being loaded again. Loading them a second time would stack duplicate
		// tabs in the container.
		if (childFragment == null) {
			mFragments[TAB_PRICE_AMOUNT] = LongPriceVolumeFragment.newInstance()
			mFragments[TAB_CHIPS_FOCUS] = LongChipFocusFragment.newInstance()
			mFragments[TAB_CORPORATE_BUY_SELL] = LongNetBuySellFragment.newInstance()
			mFragments[TAB_BASIC] = LongBasicInfoFragment.newInstance()
			loadMultipleRootFragment(R.id.container_fragment,
					TAB_PRICE_AMOUNT,
					mFragments[TAB_PRICE_AMOUNT],
					mFragments[TAB_CHIPS_FOCUS],
					mFragments[TAB_CORPORATE_BUY_SELL],
					mFragments[TAB_BASIC])
		} else {
			mFragments[TAB_PRICE_AMOUNT] = childFragment
			mFragments[TAB_CHIPS_FOCUS] = findChildFragment(LongChipFocusFragment::class.java)
			mFragments[TAB_CORPORATE_BUY_SELL] = findChildFragment(LongNetBuySellFragment::class.java)
			mFragments[TAB_BASIC] = findChildFragment(LongBasicInfoFragment::class.java)
		}
		// 開定預設值
		showHideFragment(mFragments[TAB_BASIC])
		showHideFragment(mFragments[TAB_CORPORATE_BUY_SELL])
		showHideFragment(mFragments[TAB_CHIPS_FOCUS])
		showHideFragment(mFragments[TAB_PRICE_AMOUNT])
		post(object : Runnable {
			override fun run() {
				this@ChooseLongMainFragment.view?.findViewById<FrameLayout>(R.id.container_fragment)?.apply {
					visibility = View.VISIBLE
				}
			}
		})
		bindData()
	}

	override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
		super.onEnterAnimationEnd(savedInstanceState)
		//讓長期報酬先取得初次的排序方式
		viewModel.initLoadingDataSorted()
		// Shows the trial tip only for non-pro users, and re-evaluates whenever userSubject emits.
		// Each call adds another subscription to disposable, and those are dropped in
		// onDestroyView.
		UserService.instance
				.userSubject
				.subscribe {
					view?.findViewById<TrialTipView>(R.id.trialTipView)?.apply {
						visibility = if (it.authState.isPro()) View.GONE else View.VISIBLE
					}
				}
				.addTo(disposable)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// 搜尋功能新增自選股後會更新頁面
		if (resultCode == Activity.RESULT_OK && requestCode == 800) {
			BoringChanService.getInstance().loadInitData()
		}
		// Unlike the search case, the community result refreshes the new-post flag whatever
		// resultCode is returned.
		if (requestCode == COMMUNITY_ACTION) {
			communitySharedNotifiedViewModel.checkIsRemainNew()
		}
	}

	/**
	 * Tells the shared view model when this page becomes visible or hidden under the Fragmentation
	 * support lifecycle.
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
		// The third nav icon shows an activated state while the community has an unread post.
		communitySharedNotifiedViewModel
				.isNewPost
				.observe(viewLifecycleOwner, Observer<Boolean> {
					Log.d(TAG, "CommunityViewModel observe new post = $it")
					val communityEntrance = view.findViewById<Navigation>(R.id.navigation)
							.findViewById<ImageView>(R.id.right_3_imageView)
					communityEntrance.isActivated = it
				})
		view.findViewById<Navigation>(R.id.navigation).title = getString(R.string.long_choose_stock)

		view.findViewById<TrialTipView>(R.id.trialTipView).setTitle(R.string.trial_title_longShort)
	}

	private fun setListener(view: View) {

		view.findViewById<ConstraintLayout>(R.id.container_filters).setOnClickListener {
			startWithoutTabs(LongConditionsFilterFragment.newInstance(OpenLongConditionsFrom.Text))
			AnalyticService.enterFilterPageFrom(AnalyticService.FilterPageFromEnum.TitleCondition)
		}

		view.findViewById<Navigation>(R.id.navigation).rightButtonClickListener = View.OnClickListener {
			startWithoutTabs(LongConditionsFilterFragment.newInstance(OpenLongConditionsFrom.Icon))
			AnalyticService.enterFilterPageFrom(AnalyticService.FilterPageFromEnum.NavCondition)
		}

		view.findViewById<Navigation>(R.id.navigation).rightButton2ClickListener = View.OnClickListener {
			// If the user has no guid or authToken, the click returns early and search is not
			// opened.
			val guid = UserService.instance.guid ?: return@OnClickListener
			val authToken = UserService.instance.authToken ?: return@OnClickListener
			val intent =
				// 搜尋功能參數記得一律使用 API MemberApiParam(9, guid, authToken)
				SearchActivity.createIntent(requireContext(), MemberApiParam(9, guid, authToken), 0, StockSourceType.TW, GoToBoringChanSingleStock())
			startActivityForResult(intent, 800)
			//新增至自選股入口
			AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.SEARCH)
		}

		view.findViewById<Navigation>(R.id.navigation).rightButton3ClickListener = View.OnClickListener {
			AnalyticService.clickVideoIcon(AnalyticService.ClickVideoFrom.LONG)
			val intent = CommunityBaseActivity.newInstance(requireContext())
			startActivityForResult(intent, COMMUNITY_ACTION)
		}

		// The checked id is not acted on here. It goes through the view model, and the
		// dataCheckedRadioId observer in bindData switches the tab.
		view.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkedId ->
			viewModel.dataCheckedRadioId.value = checkedId
		}
		view.findViewById<TrialTipView>(R.id.trialTipView).setUpGradeListener {
			IAPHelper.showSubscriptionPage(this)
			AnalyticService.logOpenIAP(AnalyticService.OpenIAPFrom.ChooseLogShort)
		}
		view.findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index)
				.setListener(object : TWIndexAutoSwitchButton.OnIndexClickListener {
					override fun onTWA00Click() {
						startWithoutTabs(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.TAIEX))
					}

					override fun onTWC00Click() {
						startWithoutTabs(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.OTC_INDEX))
					}
				})
	}

	private fun bindData() {
		// A null or empty result list swaps the tab container for empty_view. Any non-empty list
		// restores the container.
		viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer<List<BoringChanSymbol>> {
			if (it != null && it.isNotEmpty()) {
				requireView().findViewById<FrameLayout>(R.id.container_fragment).apply {
					visibility = View.VISIBLE
				}
				requireView().findViewById<View>(R.id.empty_view).apply {
					visibility = View.GONE
				}
			} else {
				requireView().findViewById<View>(R.id.empty_view).apply {
					visibility = View.VISIBLE
				}
				requireView().findViewById<FrameLayout>(R.id.container_fragment).apply {
					visibility = View.GONE
				}
			}
		})

		viewModel.liveDataConditionsText.observe(viewLifecycleOwner, Observer<String> {
			requireView().findViewById<TextView>(R.id.tv_conditions).text = it
		})

		viewModel.dataCheckedRadioId.observe(viewLifecycleOwner, Observer<Int> {
			// Maps each radio id to its tab. For example, price_radioButton shows mFragments[1],
			// the chips-focus tab, and logs 1. An id not listed here is ignored.
			if (it != null) when (it) {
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

		// Each emission scrolls all registered, synced lists back to the top.
		viewModel.liveDataPushTop.observe(viewLifecycleOwner, Observer<Unit> {
			syncScrollHelper?.pushTop()
		})

		viewModel.currentLongSortingMethod.observe(viewLifecycleOwner, Observer {
			Toast.makeText(requireContext(), it.textResId, Toast.LENGTH_SHORT).show()
		})

		// Every 1500 ms the index button is ticked, but only while this fragment is visible.
		// Observable.interval emits on RxJava's computation scheduler, so observeOn moves the view
		// access to the main thread.
		Observable.interval(1500L, TimeUnit.MILLISECONDS)
				.filter {
					isVisible
				}
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).tick()
				}
				.addTo(disposable)

		parentViewModel.twa00Change.observe(viewLifecycleOwner, Observer {
			requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).updateTWA00IndexChange(it)
		})

		parentViewModel.twc00Change.observe(viewLifecycleOwner, Observer {
			requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).updateTWC00IndexChange(it)
		})

		parentViewModel.marketInfo.observe(viewLifecycleOwner, Observer {
			// An empty market-info string hides the scrolling text instead of showing a blank bar.
			if (it.isEmpty()) {
				requireView().findViewById<HorizontalScrollTextView>(R.id.hst_market_info).visibility = View.GONE
			} else {
				requireView().findViewById<HorizontalScrollTextView>(R.id.hst_market_info).setText(it)
				requireView().findViewById<HorizontalScrollTextView>(R.id.hst_market_info).visibility = View.VISIBLE
			}
		})

		parentViewModel.redirectToArticle.observe(viewLifecycleOwner, Observer {
			// The flag is reset to false before the community screen opens. That way a
			// re-delivered value, such as after a view recreation, does not open it again.
			if (it) {
				parentViewModel.setRedirectToArticle(false)
				val intent = CommunityBaseActivity.newInstance(requireContext())
				startActivityForResult(intent, COMMUNITY_ACTION)
			}
		})
	}

	/**
	 * CompositeDisposable.clear disposes the current subscriptions but keeps the container usable,
	 * so a later recreated view can add new ones. Clearing the helper's recyclerViews drops the
	 * lists of the destroyed view.
	 */
	override fun onDestroyView() {
		syncScrollHelper?.recyclerViews?.clear()
		disposable.clear()
		super.onDestroyView()
	}
}
