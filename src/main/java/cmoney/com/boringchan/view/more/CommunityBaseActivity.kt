/*
 * Hosts the community main page and turns its no-permission events into an upgrade prompt. A
 * receiver registered only between resume and pause shows the same dialog for video and writing
 * events. That dialog either closes or logs an IAP open and moves to the subscription page. A
 * fragment factory, installed before `super.onCreate`, rebuilds the community fragment with its
 * settings whenever the fragment manager recreates it. A back press reported by the community page
 * finishes the activity.
 */
package cmoney.com.boringchan.view.more

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cmoney.com.boringchan.R

import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.model.outevent.CommunityOutEventReceiver
import com.privovio.community.page.main.CommunityMainFragment

import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.billing.IAPHelper

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

import me.yokeyword.fragmentation.SupportActivity

import org.koin.core.KoinComponent

class CommunityBaseActivity : SupportActivity(),CommunityMainFragment.OnCommunityMainBackPressListener,
    KoinComponent {

    /**
     * Both no-permission events lead to the same prompt.
     */
    private val communityEventReceiver: CommunityOutEventReceiver =
        object : CommunityOutEventReceiver() {
            override fun onVideoNoAuth() {
                showForumTrialDialog()
            }

            override fun onWritingNoAuth() {
                showForumTrialDialog()
            }
        }


    companion object {
        fun newInstance(context: Context): Intent {
            return Intent(context, CommunityBaseActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the fragment manager recreates the community page, this factory hands it the
        // community settings, which it does not keep itself.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == CommunityMainFragment::class.java.name) CommunityHelper.getForumFragment()
                else super.instantiate(classLoader, className)
        }
        // Must follow the factory assignment, because saved fragments are restored during
        // `super.onCreate` and would otherwise bypass the factory.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_stock)
        val forumFragmentTag = CommunityHelper.TAG
        val forum = CommunityHelper.getForumFragment()
        // Added only on a fresh start; after recreation the fragment manager restores the earlier
        // page under the same tag through the factory above.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            // Lets the fragment manager optimise the operations inside this transaction.
            setReorderingAllowed(true)
            add(R.id.container, forum, forumFragmentTag)
            commit()
        }
    }

    override fun onPause() {
        // Unregistering here balances the registration in `onResume`, so prompts appear only while
        // the activity is in the foreground.
        super.onPause()
        //註銷權限複寫
        CommunityOutEventManager.unregister(this, communityEventReceiver)
    }

    override fun onResume() {
        super.onResume()
        //註冊權限複寫
        CommunityOutEventManager.register(this, communityEventReceiver)
    }

    override fun onCommunityMainBackPress() {
        finish()
    }

    private fun showForumTrialDialog() {
        // Builds the dialog on the main thread, whichever thread the receiver callback runs on.
        runOnUiThread {
            // Not cancelable, so the user must choose a button: the positive one only dismisses,
            // and the negative one logs the IAP open and goes to the subscription page.
            AlertDialog.Builder(this).setTitle(R.string.pro_user_only_title)
                .setMessage(R.string.pro_user_only_content).setCancelable(false)
                .setPositiveButton(
                    R.string.i_dont_want_to_upgrade
                ) { dialog, _ -> dialog.cancel() }
                .setNegativeButton(R.string.know_more) { dialog, _ ->
                    //到 IAP
                    AnalyticService.logOpenIAP(AnalyticService.OpenIAPFrom.VideoArticlePage)
                    IAPHelper.showSubscriptionPage(this)
                    dialog.cancel()
                }.show()
        }
    }

}
