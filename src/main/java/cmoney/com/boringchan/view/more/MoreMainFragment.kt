/*
 * Builds the "more" settings screen: each text label and its matching icon get the same action,
 * and account, version, permission and expiry text come from MoreMainViewModel. Actions open
 * external pages, push a WebViewFragment, start CommunityBaseActivity, share text, show the
 * subscription page, log out or open a suggestion dialog, and most report a button enum to
 * AnalyticService. Listeners are set in onCreateView, but view-model observers are attached only
 * when the enter animation ends. A suggestion goes out through sendSuggestion, and its reply comes
 * back on subjectSendSuggestionResult, whose subscription lives in disposables until onDestroyView
 * clears it.
 */
package cmoney.com.boringchan.view.more

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.CommonUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.openUrlInBrowser
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.AnalyticService.MorePageButtonEnum.*
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utility.lightScreen
import cmoney.com.boringchan.utils.GlideUtils
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.WebViewFragment
import cmoney.com.boringchan.viewModel.MoreMainViewModel

import com.facebook.login.LoginManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_more_main.view.*
import kotlinx.android.synthetic.main.view_edittext_suggestion.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A simple [Fragment] subclass.
 * Use the [MoreMainFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MoreMainFragment : BaseFragment() {
    /**
     * Created anew in every onCreateView, so each view instance gets its own container, and it
     * must exist before bindData adds the suggestion-result subscription.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Koin resolves this lazily on first access and passes the application as the constructor
     * parameter, so it must not be touched before the fragment is attached to an activity.
     */
    private val viewModel: MoreMainViewModel by viewModel { parametersOf(requireActivity().application) }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment MoreMainFragment.
         */
        fun newInstance() =
                MoreMainFragment().apply {
                    // An empty Bundle: the fragment reads no arguments.
                    arguments = Bundle()
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // This must run before setViews and bindData, since the later subscription is added to it.
        disposables = CompositeDisposable()
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_more_main, container, false)
        setViews(view)
        setListener(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Observers are bound here rather than in onCreateView, so view-model values reach the
        // screen only after the enter transition has finished.
        bindData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the suggestion-result subscription so that a late reply cannot call
        // stopLoading, requireContext or show a dialog for a view that is gone.
        disposables.clear()
    }

    /**
     * 設定事件
     */
    private fun setListener(view: View) {
        // Each label/icon pair below repeats the same body, so a change to one action has to be
        // made on both views.
        view.tv_auth_description.setOnClickListener {
            IAPHelper.showSubscriptionPage(this)
            AnalyticService.morePageButtonClicked(BUTTON_DESCRIPTION)
        }

        view.imgv_star.setOnClickListener {
            IAPHelper.showSubscriptionPage(this)
            AnalyticService.morePageButtonClicked(BUTTON_DESCRIPTION)
        }

        view.tv_live_broadcast_videos.setOnClickListener {
            AnalyticService.morePageButtonClicked(BUTTON_VIDEO)
            val intent = CommunityBaseActivity.newInstance(requireContext())
            startActivity(intent)
        }

        view.imgv_videos.setOnClickListener {
            AnalyticService.morePageButtonClicked(BUTTON_VIDEO)
            val intent = CommunityBaseActivity.newInstance(requireContext())
            startActivity(intent)
        }

        // This listener also fires when the liveDataIsScreenAlwaysOn observer sets isChecked to a
        // different value, which then calls setScreenAlwaysOn and logs BUTTON_SCREEN with the
        // value just emitted.
        view.cb_screen_always_on.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setScreenAlwaysOn(isChecked)
            AnalyticService.morePageButtonClicked(BUTTON_SCREEN)
        }

        view.tv_tsea_analysis_every_day.setOnClickListener {
            openUrlInBrowser("fb://facewebmodal/f?href=https://www.facebook.com/ExampleStockPage/")
            AnalyticService.morePageButtonClicked(BUTTON_FB)
        }

        view.imgv_fb.setOnClickListener {
            openUrlInBrowser("fb://facewebmodal/f?href=https://www.facebook.com/ExampleStockPage/")
            AnalyticService.morePageButtonClicked(BUTTON_FB)
        }

        view.tv_free_teaching_manual.setOnClickListener {
            openUrlInBrowser("https://www.facebook.com/groups/ExampleStockGroup/")
            AnalyticService.morePageButtonClicked(BUTTON_FREE_TEACH)
        }

        view.imgv_light.setOnClickListener {
            openUrlInBrowser("https://www.facebook.com/groups/ExampleStockGroup/")
            AnalyticService.morePageButtonClicked(BUTTON_FREE_TEACH)
        }

        view.tv_ask_more_discount.setOnClickListener {
            openUrlInBrowser("https://line.me/R/ti/p/%40exampleid")
            AnalyticService.morePageButtonClicked(BUTTON_LINE)
        }

        view.imgv_line.setOnClickListener {
            openUrlInBrowser("https://line.me/R/ti/p/%40exampleid")
            AnalyticService.morePageButtonClicked(BUTTON_LINE)
        }

        view.tv_share_to_friends.setOnClickListener {
            CommonUtils.shareTextByAndroid(requireActivity(),
                    "\u76e3\u63a7\u9078\u80a1\u5c31\u662f\u9019\u9ebc\u5373\u6642\u3001\u7c21\u55ae\n\u5feb\u4f86\u4e0b\u8f09\u7bc4\u4f8b\u7684\u76e3\u63a7\u8b66\u5831\u5668\nhttp://share.example/00625f")
            AnalyticService.morePageButtonClicked(BUTTON_SHARE)
        }

        view.imgv_share.setOnClickListener {
            CommonUtils.shareTextByAndroid(requireActivity(),
                    "\u76e3\u63a7\u9078\u80a1\u5c31\u662f\u9019\u9ebc\u5373\u6642\u3001\u7c21\u55ae\n\u5feb\u4f86\u4e0b\u8f09\u7bc4\u4f8b\u7684\u76e3\u63a7\u8b66\u5831\u5668\nhttp://share.example/00625f")
            AnalyticService.morePageButtonClicked(BUTTON_SHARE)
        }

        view.tv_app_rating.setOnClickListener {
            openUrlInBrowser("https://play.google.com/store/apps/details?id=cmoney.com.boringchan&hl=zh_TW")
            AnalyticService.morePageButtonClicked(BUTTON_SCORE)
        }

        view.imgv_thumb.setOnClickListener {
            openUrlInBrowser("https://play.google.com/store/apps/details?id=cmoney.com.boringchan&hl=zh_TW")
            AnalyticService.morePageButtonClicked(BUTTON_SCORE)
        }

        view.tv_give_us_suggestion.setOnClickListener {
            showSuggestDialog()
            AnalyticService.morePageButtonClicked(BUTTON_FEEDBACK)
        }

        view.imgv_pen.setOnClickListener {
            showSuggestDialog()
            AnalyticService.morePageButtonClicked(BUTTON_FEEDBACK)
        }

        view.tv_privacy_policy.setOnClickListener {
            // The page opens inside the app with a localized title, and startWithoutTabs shows it;
            // none of these three policy links is reported to analytics.
            val popFragment = WebViewFragment.newInstance(
                    "https://www.vendor.example/member/privacy.aspx",
                    getString(R.string.privacy_policy)
            )
            startWithoutTabs(popFragment)
        }

        view.tv_service_policy.setOnClickListener {
            val popFragment = WebViewFragment.newInstance(
                    "https://www.vendor.example/member/tos.aspx",
                    getString(R.string.service_policy)
            )
            startWithoutTabs(popFragment)
        }

        view.tv_copyright_policy.setOnClickListener {
            val popFragment = WebViewFragment.newInstance(
                    "https://www.vendor.example/member/cr.aspx",
                    getString(R.string.copyright_policy)
            )

            startWithoutTabs(popFragment)
        }

        // The logo is the only action here with no analytics event.
        view.logo.setOnClickListener {
            openUrlInBrowser("https://www.vendor.example/")
        }

        view.btn_log_out.setOnClickListener {
            // Signs out of the app's own user service first, then the Facebook SDK session, and
            // finally overwrites the Crashlytics user id so later reports are not tied to this
            // account.
            UserService.instance.logout()
            LoginManager.getInstance().logOut()
            FirebaseCrashlytics.getInstance().setUserId("")
        }
    }

    private fun bindData() {
        //設定畫面資料
        viewModel.liveDataVersionText.observe(this, Observer {
            // Each observer below ignores null emissions and keeps the view's current text or
            // state.
            if (it != null) {
                view!!.tv_version.text = it
            }
        })

        viewModel.liveDataIsScreenAlwaysOn.observe(this, Observer {
            if (it != null) {
                // requireActivity throws when the fragment is detached, so the null check guards
                // both the keep-screen-on call and the checkbox update.
                if (activity != null) {
                    lightScreen(it, requireActivity())
                    view!!.cb_screen_always_on.isChecked = it
                }
            }
        })

        viewModel.liveDataUser.observe(this, Observer {
            if (it != null) {
                GlideUtils.loadAvatar(requireContext(), view!!.imgv_avatar, it.avatarPath)
                // The email is inserted into the localized column-name format string, and the
                // avatar path is handed to GlideUtils for the avatar view.
                view!!.tv_account.text = String.format(getString(R.string.format_column_name_account), it.email)
            }
        })

        viewModel.liveDataAuthText.observe(this, Observer {
            if (it != null) {
                view!!.tv_authority.text = it
            }
        })

        viewModel.liveDataExpireText.observe(this, Observer {
            if (it != null) {
                view!!.tv_expire_date.text = it
            }
        })

        //意見反映
        viewModel.subjectSendSuggestionResult.subscribe {
            // The spinner stops on both outcomes; success shows a short toast, and failure shows a
            // dialog with a single confirm button.
            stopLoading()
            if (it.isSuccess) {
                Toast.makeText(requireContext(), getString(R.string.send_success), Toast.LENGTH_SHORT).show()
            } else {
                val dialog = MessageDialog(requireContext())
                        .setMessage(getString(R.string.suggestionFailMsg))
                dialog.addButton(getString(R.string.confirm), MessageDialog.ButtonStyle.DEFAULT)
                dialog.create().show()
            }
        }.addTo(disposables)
    }

    /**
     * 顯示意見反應dialog
     */
    private fun showSuggestDialog() {
        val dialog = MessageDialog(requireContext()).setTitle(getString(R.string.give_us_suggestion))
        // The cast gives the null a String? type so the call binds to a String-typed setMessage,
        // leaving the dialog with no message text.
        dialog.setMessage(null as String?)
        // The layout is inflated with a null root, so its layout parameters come from layoutParam,
        // and addCustomView attaches it.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.view_edittext_suggestion, null)
        val layoutParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // getDimension returns pixels as a float, and toInt truncates it; a value of 18.75 becomes
        // a margin of 18.
        layoutParam.topMargin = requireContext().resources.getDimension(R.dimen._12sdp).toInt()
        dialog.addCustomView(view, layoutParam)
        dialog.addButton(getString(R.string.cancel), MessageDialog.ButtonStyle.CANCEL)
        dialog.addButton(getString(R.string.confirm), MessageDialog.ButtonStyle.DEFAULT) {
            // The loading state started here ends only when subjectSendSuggestionResult emits in
            // bindData.
            startLoading()
            viewModel.sendSuggestion(view.editText.text.toString())
        }
        dialog.create().show()
    }

    /**
     * 設定畫面
     */
    private fun setViews(view: View) {

    }
}
