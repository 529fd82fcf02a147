/*
 * Hosts the app's five bottom-bar root screens and routes every other navigation on top of them.
 * It creates the five child fragments, or recovers them after recreation, and shows one at a time
 * as tabs are selected; other screens are pushed with start, directly or through
 * rootNavigateSubject. It listens to shared Rx streams: an API auth failure shows a blocking
 * dialog that logs the user out, and a later LOGOUT status opens the login screen and finishes the
 * activity. On resume and after the enter animation it handles pending redirects (intent dynamic
 * links, URLs held in App subjects, shortcuts and redirect deep links), clearing each source after
 * use so it runs once. All subscriptions share one CompositeDisposable that is cleared in
 * onDestroyView.
 */
package cmoney.com.boringchan.view

import android.content.DialogInterface
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.CurrentLoginStatus
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import cmoney.com.boringchan.App
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.FullScreenFragmentHelper
import cmoney.com.boringchan.utility.ImageAnnouncementHelper
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utils.Constant
import cmoney.com.boringchan.utils.DialogHelper
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.dynamiclink.DynamicLinkController
import cmoney.com.boringchan.utils.dynamiclink.DynamicLinkInfo
import cmoney.com.boringchan.utils.dynamiclink.JumpEnum
import cmoney.com.boringchan.utils.dynamiclink.RedirectLink
import cmoney.com.boringchan.view.custom.BottomBar
import cmoney.com.boringchan.view.custom.BottomBarTab
import cmoney.com.boringchan.view.group_stocks.GroupStockMainFragment
import cmoney.com.boringchan.view.launch.LaunchActivity
import cmoney.com.boringchan.view.longs.ChooseLongMainFragment
import cmoney.com.boringchan.view.market_index.MarketIndexMainFragment
import cmoney.com.boringchan.view.monitor.MonitorMainFragment
import cmoney.com.boringchan.view.monitor.notification.NotificationMainFragment
import cmoney.com.boringchan.view.more.MoreMainFragment
import cmoney.com.boringchan.view.other.TutorialFragment
import cmoney.com.boringchan.view.shorts.ChooseShortMainFragment
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.MainFragmentViewModel
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginAction
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.facebook.login.LoginManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * 主體
 */
class MainFragment :
  BaseFragment() {


  /**
   * Each fragment emitted here is pushed on top of this root with start. A PublishSubject does not
   * replay, so emissions before onCreateView subscribes are lost.
   */
  val rootNavigateSubject: PublishSubject<SupportFragment> = PublishSubject.create()

  /**
   * Indexed by bottom-bar position 0..4, in the order the tabs are added in setViews.
   * onTabSelected looks up both positions here, so the two orders must match.
   */
  private val mFragments = arrayOfNulls<SupportFragment>(5)

  /**
   * sharedViewModel scopes the view model to the host activity, so other fragments of that
   * activity get the same instance; it receives the Application as its parameter.
   */
  private val viewModel: MainFragmentViewModel by sharedViewModel {
    parametersOf(
      requireActivity().application
    )
  }

  /**
   * Resolved from Koin when the fragment is constructed, so a RedirectLink must already be
   * registered at that point.
   */
  private val redirectLink: RedirectLink = getKoin().get()

  /**
   * Collects every subscription this fragment makes. clear() in onDestroyView disposes them but
   * leaves the container usable, so a recreated view can add new ones.
   */
  private val disposable = CompositeDisposable()

  /**
   * Runs at construction, before any view exists: it logs whether the current auth state is pro
   * and passes that state to analytics as a user property.
   */
  init {
    with(UserService.instance.authState) {
      val isPro = this.isPro()
      Log.d(TAG, "UserService.instance.authState.isPro = $isPro")
    }
    AnalyticService.setUserAuthProperty(UserService.instance.authState)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_main, container, false).also {
      setViews(it)
      // Subscribed once per created view and disposed in onDestroyView, so each view has exactly
      // one listener.
      rootNavigateSubject
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe { fragment -> start(fragment) }
        .addTo(disposable)
    }
  }

  /**
   * Back at this root never pops; it asks for confirmation and finishes the activity only on OK.
   * Returning true stops the default back handling.
   */
  override fun onBackPressedSupport(): Boolean {
    DialogHelper.showOkCancelButton(
      requireContext(),
      getString(R.string.confirm_to_exit_app),
      true,
      DialogInterface.OnClickListener { _, _ ->
        _mActivity.finish()
      }
    )
    return true
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Ends the subscriptions from onCreateView, bindData and the redirect handlers, so callbacks
    // that call requireContext or requireView stop once the view is gone.
    disposable.clear()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // A ChooseLongMainFragment among the children means the fragment manager restored them after
    // recreation; null means a fresh start.
    val fragment = findChildFragment(ChooseLongMainFragment::class.java)
    if (fragment == null) {
      mFragments[0] = ChooseLongMainFragment.newInstance()
      mFragments[1] = ChooseShortMainFragment.newInstance()
      mFragments[2] = MonitorMainFragment.newInstance()
      mFragments[3] = GroupStockMainFragment.newInstance()
      mFragments[4] = MoreMainFragment.newInstance()

      // Adds all five roots to the container with index 0 shown and the rest hidden. Later tab
      // switches only toggle visibility and never recreate them.
      loadMultipleRootFragment(
        R.id.fragmentContainer, 0,
        mFragments[0],
        mFragments[1],
        mFragments[2],
        mFragments[3]
        ,
        mFragments[4]
      )

    } else {
      // 这里库已经做了Fragment恢复,所有不需要额外的处理了, 不会出现重叠问题

      // 这里我们只需要通过findChildFragment得到子Fragment的引用
      mFragments[0] = fragment
      mFragments[1] = findChildFragment(ChooseShortMainFragment::class.java)
      mFragments[2] = findChildFragment(MonitorMainFragment::class.java)
      mFragments[3] = findChildFragment(GroupStockMainFragment::class.java)
      mFragments[4] = findChildFragment(MoreMainFragment::class.java)
    }
    // Runs after onCreateView, so the view that bindData needs for tab changes is already set.
    bindData()
    FullScreenFragmentHelper.registerRoot(this)
  }

  /**
   * Runs on every resume. Each handler clears its source after use, so a pending link is acted on
   * once even though resume repeats.
   */
  override fun onResume() {
    super.onResume()
    //Do DynamicLink
    doDynamicLink()

    //handle external url.
    handleExternalUrl()

    //handle redirectURL
    handleRedirectURL()
  }

  private fun setViews(view: View) {

    // Tabs are added in mFragments order, so tab n shows mFragments[n]; the Tab enum ordinals
    // follow the same order.
    view.findViewById<BottomBar>(R.id.bottomBar).apply {
      addItem(
        BottomBarTab(
          this.context,
          R.drawable.btn_list_1,
          getString(R.string.choose_long)
        )
      )
      addItem(
        BottomBarTab(
          this.context,
          R.drawable.btn_list_2,
          getString(R.string.choose_short)
        )
      )
      addItem(BottomBarTab(this.context, R.drawable.btn_list_3, getString(R.string.monitor)))
      addItem(
        BottomBarTab(
          this.context,
          R.drawable.btn_list_4,
          getString(R.string.my_selections)
        )
      )
      addItem(BottomBarTab(this.context, R.drawable.btn_list_5, getString(R.string.more)))
      setOnTabSelectedListener(object : BottomBar.OnTabSelectedListener {
        override fun onTabSelected(position: Int, prePosition: Int) {
          showHideFragment(mFragments[position], mFragments[prePosition])
        }

        override fun onTabUnselected(position: Int) {
        }

        override fun onTabReselected(position: Int) {
        }
      })
    }
  }

  private fun bindData() {
    // take(1) means only the first CMAuthFailException failure shows the dialog while this
    // subscription lives. Later failures are ignored until bindData subscribes again.
    APIClientManager.sharedManager
      .apiFailSubject
      .filter { apiFail -> apiFail.fuelError.exception is CMAuthFailException }
      .take(1)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        MessageDialog(requireContext())
          .setTitle(getString(R.string.error_msg))
          .setMessage(getString(R.string.cm_auth_failed_Message))
          .apply {
            // The dialog cannot be dismissed without pressing confirm, which always runs the
            // logout steps.
            cancelable = false
            addButton(
              getString(R.string.confirm),
              MessageDialog.ButtonStyle.DEFAULT
            ) {
              // Logs out of the user service and the Facebook login, then clears the Crashlytics
              // user id.
              UserService.instance.logout()
              LoginManager.getInstance().logOut()
              FirebaseCrashlytics.getInstance().setUserId("")
            }
            create().show()
          }
      }.addTo(disposable)
    // skip(1) ignores the first emitted status, and distinctUntilChanged drops repeats. Only a
    // later change to LOGOUT opens the login screen.
    UserService.instance
      .currentLoginStatus
      .skip(1)
      .distinctUntilChanged()
      .filter { it == CurrentLoginStatus.LOGOUT }
      .subscribe {
        // Opens the login library in LOGOUT mode with an Intent for LaunchActivity and the member
        // data stored in its shared preferences. It then finishes this activity so back cannot
        // return here.
        startActivity(
          LoginLibraryMainActivity.IntentBuilder(
            requireContext(),
            Intent(_mActivity, LaunchActivity::class.java),
            LoginLibraryMainActivity.IntentBuilder.BackportSupport(
              Constant.appID,
              "https://service.example/",
              LoginLibrarySharedPreferenceManager.getInstance(
                requireContext()
              ).memberGuid,
              LoginLibrarySharedPreferenceManager.getInstance(
                requireContext()
              ).authToken,
              LoginLibrarySharedPreferenceManager.getInstance(
                requireContext()
              ).userAccount,
              LoginLibrarySharedPreferenceManager.getInstance(
                requireContext()
              ).userPassword,
              LoginLibrarySharedPreferenceManager.getInstance(
                requireContext()
              ).notificationToken
            )
          )
            // LoginLibrary
            .setLoginAction(LoginAction.LOGOUT)
            .setLoginStyleSetting(LaunchActivity.createLoginStyleSetting())
            .setRegisterStyleSetting(LaunchActivity.createRegisterStyleSetting())
            .setForgotPasswordStyleSetting(LaunchActivity.createForgotPasswordStyleSetting())
            .setVerifyCodeStyleSetting(LaunchActivity.createVerifyCodeStyleSetting())
            .build()
        )
        _mActivity.finish()
      }
      .addTo(disposable)

    // If view is null, changTab calls are never wired to the bottom bar for this instance.
    view?.apply {
      // subjectTab lives in the companion object, so changTab called from anywhere moves the
      // subscribed bottom bar. For example, Tab.MONITOR has ordinal 2 and selects the third tab.
      subjectTab.subscribe { tab ->
        findViewById<BottomBar>(R.id.bottomBar).currentItem =
          tab.ordinal
      }.addTo(disposable)
    }
  }

  override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
    super.onEnterAnimationEnd(savedInstanceState)
    // Throws NullPointerException when MainActivity.config is null. Otherwise it shows the
    // tutorial the first time and records that in the config.
    MainActivity.config
      ?.apply {
        //首次進入教學(引導)視窗
        if (!hasWatchedTutorialMain) {
          TutorialFragment.newInstance()
            .show(parentFragmentManager, "tutorial")
          hasWatchedTutorialMain = true
        }
      } ?: throw NullPointerException()
    // These run only after the enter transition ends, so their dialogs and pushed screens appear
    // after it.
    handleShortCut()
    checkImageAnnouncement()
    handleRedirectDynamicLink()
  }

  private fun checkImageAnnouncement() {
    ImageAnnouncementHelper(this).tryShowDialog()
  }

  override fun onSupportVisible() {
    super.onSupportVisible()
    viewModel.onVisible()
  }

  override fun onSupportInvisible() {
    super.onSupportInvisible()
    viewModel.onInVisible()
  }

  private fun handleShortCut() {
    // Null and NONE do nothing. After opening the notification screen it emits NONE, so the same
    // shortcut is not opened again; this subscriber receives that NONE and ignores it.
    App.redirectShortCutSubject.subscribe { destination ->
      destination?.run {
        when (this) {
          Enums.ShortCutDestination.CloudMonitorNotification -> {
            val bundle = Bundle()
              .apply {
                // The notification screen reads the destination from its bundle under this key.
                putSerializable("BundleKey:ShortCut", Enums.ShortCutDestination.CloudMonitorNotification)
              }
            start(NotificationMainFragment.newInstance(bundle))
            App.redirectShortCutSubject.onNext(Enums.ShortCutDestination.NONE)
          }
          else -> {
          }
        }
      }
    }.addTo(disposable)

  }

  private fun handleRedirectURL() {
    // Reads the held value instead of subscribing; null or empty means nothing is pending. It is
    // reset to "" before the activity starts, so a later resume skips it.
    val url = App.redirectURLSubject.value
    if (url.isNullOrEmpty())
      return

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    App.redirectURLSubject.onNext("")
    requireActivity().startActivity(intent)
  }

  /**
   * Same one-shot pattern as handleRedirectURL, applied to redirectExternalUrlSubject.
   */
  private fun handleExternalUrl() {
    val url = App.redirectExternalUrlSubject.value
    if (url.isNullOrEmpty())
      return

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    App.redirectExternalUrlSubject.onNext("")
    startActivity(intent)
  }

  private fun handleRedirectDynamicLink() {
    // Uri.EMPTY means no pending link. The filter also drops the EMPTY that this subscriber emits
    // itself.
    redirectLink.toDynamicLinkSubject
      .filter { it != Uri.EMPTY }
      .subscribe { uri ->
        // Cleared after use, as the URL subjects are, so a later MainFragment does not open it again
        redirectLink.toDynamicLinkSubject.onNext(Uri.EMPTY)
        // A new controller is made for each link, and results come back through
        // dynamicLinkCallback.
        val dynamicLinkController = DynamicLinkController()
        dynamicLinkController.initDynamicLink(uri, dynamicLinkCallback())
      }
      .addTo(disposable)
  }

  /**
   * Both intent links and redirect links use this callback, which picks the target from jumpEnum;
   * unlisted values do nothing.
   */
  private fun dynamicLinkCallback(): DynamicLinkController.DynamicInitCallback {
    return object : DynamicLinkController.DynamicInitCallback {
      override fun doFromDynamicLinkTarget(dynamicLinkInfo: DynamicLinkInfo) {
        Log.d(TAG, dynamicLinkInfo.toString())
        when (dynamicLinkInfo.jumpEnum) {
          JumpEnum.GO_MAIN -> {
            val mainTabPosition = dynamicLinkInfo.getDefaultMainTabPosition()

            // 位置 5 代表文章頁，交給 ViewModel 轉導
            if (mainTabPosition == "5".toInt()) {
              viewModel.setRedirectToArticle(true)
            } else {
              // Clicking the tab runs onTabSelected, so the matching root is shown just as if the
              // user had tapped it.
              requireView().findViewById<BottomBar>(R.id.bottomBar)
                .getItem(mainTabPosition).performClick()
            }

          }

          JumpEnum.GO_INDEX -> {
            // Index 0 opens the TAIEX screen and 1 the OTC index; any other value does nothing.
            when (dynamicLinkInfo.getIndexPosition()) {
              0 -> {
                start(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.TAIEX))
              }
              1 -> {
                start(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.OTC_INDEX))
              }
            }
          }

          JumpEnum.GO_STOCK -> {
            val stockId = dynamicLinkInfo.stockId
            // Nothing opens when stockId is null. Otherwise the detail screen gets a one-item list
            // holding that stock, start index 0, and the tab positions from the link.
            stockId?.run {
              val stockPickingTabPosition = dynamicLinkInfo.getStockPickingTabPosition()
              val stockPickingSubTabPosition = dynamicLinkInfo.getStockPickingSubTabPosition()
              startWithoutTabs(
                StockDetailMainFragment.newInstance(
                  stockId,
                  arrayListOf(stockId),
                  0,
                  stockPickingTabPosition,
                  stockPickingSubTabPosition,
                  false
                )
              )
            }
          }

          JumpEnum.GO_WEB_VIEW -> {
            val url = dynamicLinkInfo.url
            startWithoutTabs(WebViewFragment.newInstance(url))
          }

          JumpEnum.GO_EXTERNAL -> {
            Log.d(TAG, "GO_EXTERNAL")
            val url = dynamicLinkInfo.url
            // Hands the url to another app through an ACTION_VIEW intent.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
          }
          else -> {
          }
        }
      }

      /**
       * Having no link is not an error, so nothing happens.
       */
      override fun noDynamicLink() {
      }

      /**
       * Every failure, with or without an exception, shows the same dialog; the exception is not
       * inspected.
       */
      override fun failToDynamicLinkTarget(exception: Exception?) {
        showFailDynamicLinkDialog()
      }
    }
  }

  /**
   * Reads the activity's current intent once; the intent is marked so that later resumes skip it.
   */
  private fun doDynamicLink() {
    // Returns silently when the fragment is not attached to an activity.
    val intent = activity?.intent ?: return
    if (intent.getBooleanExtra(EXTRA_DYNAMIC_LINK_HANDLED, false)) return
    // The mark is set before parsing, so a link that fails is not retried on the next resume
    // either.
    intent.putExtra(EXTRA_DYNAMIC_LINK_HANDLED, true)
    val dynamicLinkController = DynamicLinkController()
    dynamicLinkController.initDynamicLink(intent, dynamicLinkCallback())
  }

  private fun showFailDynamicLinkDialog() {
    activity?.run {
      // runOnUiThread lets the failure callback arrive on any thread and still build the dialog on
      // the main thread.
      runOnUiThread {
        AlertDialog.Builder(requireContext())
          .setTitle(R.string.dialog_no_dynamic_link_title)
          .setMessage(R.string.dialog_connect_fail_dynamic_link_message)
          .setPositiveButton(
            R.string.confirm
          ) { _, _ ->

          }
          .setCancelable(false)
          .create().show()
      }
    }

  }


  companion object {

    /**
     * Stored as an extra on the activity's own intent, so the mark lasts as long as that intent.
     */
    private const val EXTRA_DYNAMIC_LINK_HANDLED = "MainFragment:dynamicLinkHandled"

    fun newInstance(bundle: Bundle): MainFragment {
      return MainFragment()
        .apply { arguments = bundle }
    }

    /**
     * Shared by all instances. As a PublishSubject it drops changTab calls made while no view is
     * subscribed.
     */
    private val subjectTab: PublishSubject<Tab> =
      PublishSubject.create()

    fun changTab(tab: Tab) {
      subjectTab.onNext(tab)
    }
  }


  /**
   * Ordinals must match the bottom-bar tab order, because changTab uses the ordinal as the tab
   * position.
   */
  enum class Tab {
    LONG,
    SHORT,
    MONITOR,
    GROUP_STOCK,
    MORE
  }
}
