package cmoney.com.boringchan.community

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cmoney.com.boringchan.R
import cmoney.com.boringchan.group.GroupFixture
import cmoney.com.boringchan.view.group_stocks.GroupStockMainFragment
import cmoney.com.boringchan.view.more.CommunityBaseActivity
import com.privovio.community.page.video.VideoFragment
import com.privovio.community.page.writing.WritingFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import server.StandInData

/** The community's articles and videos and the new-post check, from the community icon on tab 3. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    private val f = GroupFixture()

    @After
    fun tearDown() = f.stop()

    private fun icon(page: GroupStockMainFragment) = page.requireView().findViewById<ImageView>(R.id.right_3_imageView)

    /** Opens the community from tab 3's icon, as the app starts it for a result. */
    private fun community(page: GroupStockMainFragment): Pair<CommunityBaseActivity, ShadowActivity.IntentForResult> {
        f.tap(page.requireView().findViewById(R.id.right_3_button))
        val started = shadowOf(f.main.get()).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(CommunityBaseActivity::class.java, started.intent).setup().get()
        f.settle()
        return activity to started
    }

    private fun titles(list: View) = f.texts(list.findViewById(R.id.community_list_recyclerView), android.R.id.text1)

    /** The community lists the app's articles and videos; a free member's tap on an article asks to upgrade. */
    @Test
    fun communityListsArticlesAndVideos() {
        f.start()
        f.openTab(3)
        val (activity, _) = community(f.find(GroupStockMainFragment::class.java))
        val writing = f.find(WritingFragment::class.java, activity.supportFragmentManager).requireView()
        val notes = StandInData.notes.filter { it.first == 70673L }.map { it.second }
        f.waitFor { titles(writing).toSet() == notes.toSet() }
        f.tap(writing.findViewById<RecyclerView>(R.id.community_list_recyclerView).getChildAt(0))
        val articleDialog = ShadowDialog.getLatestDialog()
        assertTrue(f.texts(articleDialog.window!!.decorView).contains(f.app.getString(R.string.pro_user_only_title)))
        articleDialog.dismiss()

        activity.findViewById<ViewPager2>(R.id.community_main_viewPager).currentItem = 1
        f.settle()
        val video = f.find(VideoFragment::class.java, activity.supportFragmentManager).requireView()
        // The app's video tab lists the paid videos (CommunityUseParam's default source); a free member may not play them
        f.waitFor { titles(video) == StandInData.videos.filter { it[3] != "0" }.map { it[0] } }
        f.tap(video.findViewById<RecyclerView>(R.id.community_list_recyclerView).getChildAt(0))
        assertTrue(ShadowDialog.getLatestDialog() != articleDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    /** A pro member's tap on an article opens it in the browser, logged in by the server's access token. */
    @Test
    fun proMembersOpenArticlesLoggedIn() {
        f.start(paid = true)
        f.openTab(3)
        val (activity, _) = community(f.find(GroupStockMainFragment::class.java))
        val list = f.find(WritingFragment::class.java, activity.supportFragmentManager).requireView()
        f.waitFor { titles(list).isNotEmpty() }
        f.tap(list.findViewById<RecyclerView>(R.id.community_list_recyclerView).getChildAt(0))
        f.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val url = shadowOf(activity).nextStartedActivity.dataString!!
        assertTrue(url, Regex("AccessTokenLogin.ashx\\?action=login&accesstoken=[^&]+&redirect=/note/5006$").containsMatchIn(url))
    }

    /** New posts light the community icon; coming back from the community puts it out, and a new start keeps it out. */
    @Test
    fun newPostsLightTheIconUntilSeen() {
        f.start()
        f.openTab(3)
        val page = f.find(GroupStockMainFragment::class.java)
        f.waitFor { icon(page).isActivated }
        val (activity, started) = community(page)
        activity.finish()
        shadowOf(f.main.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        f.settle()
        assertFalse(icon(page).isActivated)

        f.main.pause().stop().destroy()
        f.openTab(3)
        f.settle()
        assertFalse(icon(f.find(GroupStockMainFragment::class.java)).isActivated)
    }

    /** The community page the system recreates (a rotation) shows the articles again. */
    @Test
    fun aRecreatedCommunityShowsItsArticles() {
        f.start()
        f.openTab(3)
        f.tap(f.find(GroupStockMainFragment::class.java).requireView().findViewById(R.id.right_3_button))
        val controller = Robolectric.buildActivity(CommunityBaseActivity::class.java, shadowOf(f.main.get()).nextStartedActivityForResult.intent).setup()
        f.settle()
        controller.recreate()
        f.settle()
        val writing = f.find(WritingFragment::class.java, controller.get().supportFragmentManager).requireView()
        val notes = StandInData.notes.filter { it.first == 70673L }.map { it.second }
        f.waitFor { titles(writing).toSet() == notes.toSet() }
        controller.pause().stop().destroy()
    }
}
