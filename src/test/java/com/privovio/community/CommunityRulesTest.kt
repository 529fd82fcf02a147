/*
 * Drives the community view models and repositories against canned server replies and checks three
 * rules. A second page of notes is appended to the first, and the repository still answers with
 * the merged notes once the canned replies are removed. An unbought paid video raises the no-auth
 * event to the host's receiver instead of requesting a URL. A stock tag fetch with no server comes
 * back as a NETWORK failure result. Each test sets its replies in answers, calls the code, then
 * uses await to block until the observed value holds what the assertion needs.
 */
package com.privovio.community

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.di.COMMUNITY_LABEL_STOCK_SEARCH_REPOSITORY
import com.privovio.community.di.COMMUNITY_VIDEO_VIEWMODEL
import com.privovio.community.di.COMMUNITY_WRITING_REPOSITORY
import com.privovio.community.model.labelstock.LabelStockRepository
import com.privovio.community.model.writing.WritingRepository
import kotlinx.coroutines.runBlocking
import com.privovio.community.di.COMMUNITY_WRITING_VIEWMODEL
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.model.outevent.CommunityOutEventReceiver
import com.privovio.community.page.video.VideoSource
import com.privovio.community.page.video.VideoViewModel
import com.privovio.community.page.writing.WritingViewModel
import com.privovio.community.source.CommunityError
import com.privovio.community.variable.User
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import java.util.Calendar

class CommunityRulesTest : CommunityTest() {
    /**
     * Built lazily, so only tests that use it pay for a Robolectric activity; it hosts the view
     * models and gives the LiveData observers a lifecycle.
     */
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Test
    fun `when the server fails, the lists show what was kept, and a later page adds to them`() {
        answers["GetNotesByTags"] = """[{"NoteId":1,"Title":"A"},{"NoteId":2,"Title":"B"}]"""
        val viewModel = activity.getViewModel<WritingViewModel>(COMMUNITY_WRITING_VIEWMODEL)
        // Offset 0 asks for the first page; waiting for it before the next fetch keeps the second
        // page from arriving first.
        viewModel.fetchWritingPost(0L)
        await { viewModel.showPosts.value }
        answers["GetNotesByTags"] = """[{"NoteId":3,"Title":"C"}]"""
        // Offset 2 continues after the two notes already shown; the single note in this reply must
        // be appended rather than replace the list.
        viewModel.fetchWritingPost(2L)
        // takeIf keeps await waiting until the appended page has landed, so a list still holding
        // only A and B does not satisfy it early.
        assertEquals(listOf("A", "B", "C"), await { viewModel.showPosts.value?.takeIf { it.size == 3 } }.map { it.title })

        // With no canned replies left, A, B and C can only come from what the repository kept from
        // the view model's earlier fetches.
        answers.clear()
        val kept = runBlocking {
            koin.get<WritingRepository>(COMMUNITY_WRITING_REPOSITORY)
                .fetchWritingPost(MemberApiParam(9, "g-1", "t-1"), 0L, 20, emptyList())
        }
        assertEquals(listOf("A", "B", "C"), kept.getOrThrow().map { it.title })
    }

    @Test
    fun `a paid video the member has not bought asks the host, and fetches no url`() {
        // Price 99 with HasAuth false describes a paid video the member has not bought.
        answers["GetLiveVideoListByAppId"] = """[{"Id":6,"Title":"Pro","Price":99,"HasAuth":false}]"""
        // Counts onVideoNoAuth calls, so the assertion can tell whether the event reached the
        // receiver at all.
        var noAuth = 0
        val receiver = object : CommunityOutEventReceiver() {
            override fun onVideoNoAuth() { noAuth++ }
            override fun onWritingNoAuth() = Unit
        }
        // Registered against the activity, so the broadcast sent from the observer below reaches
        // this receiver.
        CommunityOutEventManager.register(activity, receiver)
        val viewModel = activity.getViewModel<VideoViewModel>(COMMUNITY_VIDEO_VIEWMODEL)
        // The test plays the host here: each noAuth emission is forwarded as the
        // ACTION_VIDEO_NO_AUTH event.
        viewModel.noAuth.observe(activity) {
            CommunityOutEventManager.send(activity, CommunityOutEventManager.ACTION_VIDEO_NO_AUTH)
        }

        viewModel.fetchVideoList(VideoSource.All)
        // single() fails unless the list holds exactly the one video from the reply.
        viewModel.play(await { viewModel.videos.value }.single())

        assertEquals(1, await { noAuth.takeIf { it > 0 } })
        // No recorded request may carry GetMediaUrl in its path, so the player must stop at the
        // auth check.
        assertNull(requests.firstOrNull { it.path!!.contains("GetMediaUrl") })
    }

    /** A stock tag request that reaches no server comes back as a NETWORK failure, not an exception. */
    @Test
    fun `stock tags that cannot be fetched come back as a network failure`() {
        // Shutting the server down before the call leaves the repository nothing to connect to.
        server.shutdown()

        val tags = runBlocking {
            koin.get<LabelStockRepository>(COMMUNITY_LABEL_STOCK_SEARCH_REPOSITORY)
                .fetchStockTags(Calendar.getInstance(), User.Builder().build(prefs))
        }

        // The failure is returned inside the result rather than thrown, so the cast reads its
        // code.
        assertEquals(CommunityError.Code.NETWORK, (tags.exceptionOrNull() as CommunityError).code)
    }
}
