/*
 * Drives the community screens and view models end to end on Robolectric, through the Koin graph
 * and local server that CommunityTest sets up. Each test maps path fragments to reply bodies in
 * answers and builds a fresh activity. It then triggers a fragment or view model and polls with
 * await until the LiveData value or recorded request it checks has appeared. Values are caught
 * with observeForever, which keeps each LiveData active without tying it to the activity's
 * lifecycle. Room reads and writes go through offMain.
 */
package com.privovio.community

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.di.COMMUNITY_NEW_POST_VIEWMODEL
import com.privovio.community.di.COMMUNITY_VIDEO_VIEWMODEL
import com.privovio.community.di.COMMUNITY_WRITING_VIEWMODEL
import com.privovio.community.di.logoutCommunityData
import com.privovio.community.page.course.CourseFragment
import com.privovio.community.page.forum.ForumViewModel
import com.privovio.community.page.livestream.detail.LiveStreamDetailViewModel
import com.privovio.community.page.main.CommunityMainFragment
import com.privovio.community.page.newpost.NewPostViewModel
import com.privovio.community.page.video.VideoSource
import com.privovio.community.page.video.VideoViewModel
import com.privovio.community.page.writing.WritingViewModel
import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.local.photo.PhotoPath
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.style.video.post.VideoPostCardStyle
import com.privovio.community.style.writing.CommunityWritingStyle
import com.privovio.community.style.writing.post.WritingPostCardStyle
import com.privovio.community.variable.CommunityTabSelect
import com.privovio.community.variable.CommunityUseParam
import com.privovio.community.variable.ForumPageSelect
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.forum.post.head.StockTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CommunityJobsTest : CommunityTest() {

    /**
     * Each call builds and resumes a new FragmentActivity. It serves as the host for fragments and
     * as the owner passed to Koin's getViewModel.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** The CommunityUseParam that CommunityHelper.getForumFragment builds. */
    private fun appParam(isProUser: Boolean = false) = CommunityUseParam(
        appId = 9,
        guid = "g-1",
        authToken = "t-1",
        author = Author(id = 42L, pictureUrl = null, name = "Chan"),
        communityId = 1661838L,
        providerAuthority = "com.privovio.boringchan.fileprovider",
        course = "",
        tabSelect = CommunityTabSelect(false, false, forumShow = false, questionShow = false, selectedPosition = 1),
        forumPageSelect = ForumPageSelect(),
        notesTags = listOf("70673"),
        isProUser = isProUser,
        mainStyle = CommunityMainStyle(
            titleResourceId = cmoney.com.boringchan.R.string.forumTitle,
            titleContentColorResourceId = cmoney.com.boringchan.R.drawable.icon_arrow_back_action,
            bannerDrawableId = cmoney.com.boringchan.R.drawable.community_banner,
            writingTabColorStyle = CommunityWritingStyle(
                WritingPostCardStyle(cmoney.com.boringchan.R.color.colorPrimary, cmoney.com.boringchan.R.color.color_gray_9a9a9a)
            ),
            videoTabColorStyle = CommunityVideoStyle(VideoPostCardStyle(cmoney.com.boringchan.R.color.colorPrimary))
        )
    )

    @Test
    fun `the app's community page shows the writing and video tabs, on the one it asks for`() {
        // Both tabs' list calls are answered, so any load the pages start gets an empty list
        // instead of a 404.
        answers["GetNotesByTags"] = "[]"
        answers["GetLiveVideoListByAppId"] = "[]"
        val activity = activity()
        // commitNow attaches the fragment synchronously, so its views can be looked up right
        // after.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CommunityMainFragment.newInstance(appParam())).commitNow()

        val tabs = activity.findViewById<TabLayout>(R.id.community_main_tabLayout)
        assertEquals(listOf("文章", "影音"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // appParam's selectedPosition of 1 decides the page opened, and the fragment copies
        // appParam's notesTags into the preferences.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.community_main_viewPager).currentItem)
        assertEquals(listOf("70673"), prefs.notesTags)
    }

    @Test
    fun `videos list from the media service, and a free one plays from its media url`() {
        // Video 5 is free (Price 0), and video 6 is paid with HasAuth false; only the first one is
        // played here.
        answers["GetLiveVideoListByAppId"] = """[{"Id":5,"Title":"Open","Price":0},{"Id":6,"Title":"Pro","Price":99,"HasAuth":false}]"""
        answers["GetPaidMediaListOfMember"] = """[{"Id":7,"Title":"Bought"}]"""
        answers["GetMediaUrl"] = """{"Url":"https://cdn.local/5.m3u8"}"""
        val viewModel = activity().getViewModel<VideoViewModel>(COMMUNITY_VIDEO_VIEWMODEL)
        var url: String? = null
        viewModel.mediaUrl.observeForever { url = it }

        viewModel.fetchVideoList(VideoSource.Paid)
        val videos = await { viewModel.videos.value }
        viewModel.play(videos[0])

        assertEquals(listOf("Open", "Pro"), videos.map { it.title })
        // Choosing VideoSource.Paid adds ChargeType=2 to the list request.
        assertTrue(request("GetLiveVideoListByAppId").path!!.contains("ChargeType=2"))
        assertEquals("https://cdn.local/5.m3u8", await { url })
        // The bought list replaces the earlier two videos, so await waits until the single entry
        // is present.
        viewModel.fetchBoughtVideoList()
        assertEquals("Bought", await { viewModel.videos.value?.singleOrNull()?.title })
    }

    @Test
    fun `articles list by the host's tags, and a paid one opens through the access-token login`() {
        // CreateTime arrives in seconds and the post's Calendar holds milliseconds, so 1700000000
        // is read back as 1_700_000_000_000.
        answers["GetNotesByTags"] = """[{"NoteId":88,"Title":"Weekly","CreateTime":1700000000}]"""
        answers["AccessToken"] = """{"AccessToken":"abc"}"""
        prefs.notesTags = listOf("28555")
        val viewModel = activity().getViewModel<WritingViewModel>(COMMUNITY_WRITING_VIEWMODEL)
        var target: String? = null
        viewModel.targetUrl.observeForever { target = it }

        viewModel.fetchWritingPost(0L)
        val post = await { viewModel.showPosts.value }.single()
        // The expected target is the server root plus the access-token login page, carrying the
        // token from the AccessToken reply and the given path as redirect.
        viewModel.getAccessTargetUrl("/note/${post.id}")

        assertEquals(1_700_000_000_000L, post.createTime.timeInMillis)
        assertEquals(
            "${server.url("/")}datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=abc&redirect=/note/88",
            await { target }
        )
    }

    @Test
    fun `the course page loads the course the host chose`() {
        // The fragment loads whatever course address the preferences hold. Robolectric's WebView
        // shadow records the last URL instead of fetching it.
        prefs.course = "https://course.local/101"
        val activity = activity()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CourseFragment.newInstance()).commitNow()

        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://course.local/101", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun `a live stream's chat room is joined and a sticker is sent to it`() {
        answers["checkroomauth"] = """{"ResponseCode":1,"Data":{"IsJoin":true,"HasAuth":true}}"""
        answers["getroombeginningmessages"] =
            """{"ResponseCode":1,"Data":{"AdditionalMessages":[{"Id":2,"Text":"pinned"}],"LastMessages":[{"Id":1,"Text":"hi"},{"Id":2,"Text":"pinned"}]}}"""
        answers["uploadsticker"] = """{"ResponseCode":1}"""
        val viewModel = activity().getViewModel<LiveStreamDetailViewModel>()

        viewModel.initRoom(31)
        val messages = await { viewModel.messages.value }
        viewModel.sendSticker("https://sticker.local/1.png")

        // Message 2 comes in both AdditionalMessages and LastMessages, yet it appears only once,
        // giving ids 1 and 2.
        assertEquals(listOf(1L, 2L), messages.map { it.id })
        // The upload is asynchronous, so its request is awaited. The URL is form-encoded, with ":"
        // and "/" sent as %3A and %2F.
        val sent = await { requests.lastOrNull { it.path!!.contains("uploadsticker") } }
        assertTrue(sent.body.readUtf8().contains("StickerUrl=https%3A%2F%2Fsticker.local%2F1.png"))
    }

    @Test
    fun `a post is written with a tagged stock, which joins the tag history`() {
        answers["Article/Create"] = """{"ArticleId":900}"""
        val viewModel = activity().getViewModel<NewPostViewModel>(COMMUNITY_NEW_POST_VIEWMODEL)
        var posted: Result<*>? = null
        viewModel.posted.observeForever { posted = it }

        // Waiting for labelStockResult ensures the tag is in place before post runs.
        viewModel.labelStock(StockTag("2330", "台積電", StockTag.BullBear.Bull))
        await { viewModel.labelStockResult.value }
        viewModel.post("看好")

        // The posted Result carries the create response, whose ArticleId of 900 comes from the
        // server's reply.
        assertEquals(900L, (await { posted }!!.getOrThrow() as com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse).articleId)
        // Room refuses queries on the main thread, hence offMain. The tag history now holds the
        // labelled stock's key.
        assertEquals("2330", offMain { koin.get<CommunityDatabase>().tagHistoryDao().getHistory() }.single().stockKey)
    }

    @Test
    fun `the forum feed loads, a like counts, and a deleted post leaves it`() {
        // Post 300 starts with 4 likes; post 301 has no LikeCount.
        answers["GetLatestArticle"] = """{"Articles":[{"ArticleId":300,"Content":"hi","LikeCount":4},{"ArticleId":301,"Content":"yo"}]}"""
        answers["Article/Like"] = """{"IsSuccess":true}"""
        answers["Article/Delete"] = """{"IsSuccess":true}"""
        val viewModel = activity().getViewModel<ForumViewModel>(COMMUNITY_FORUM_VIEWMODEL)

        viewModel.fetchPage()
        val post = await { viewModel.page.value }.posts.first()
        viewModel.likePost(post)
        // takeIf turns a page that still shows 4 likes into null, so await keeps looping until the
        // like has been applied.
        await { viewModel.page.value?.posts?.first()?.takeIf { it.likeCount == 5 } }
        viewModel.deletePost(post)

        // Likewise, await waits until only one post is left, and that post must be 301.
        assertEquals(listOf(301L), await { viewModel.page.value?.posts?.takeIf { it.size == 1 } }.map { it.id })
    }

    @Test
    fun `logging out clears the community's tables and the member in its preferences`() {
        val database = koin.get<CommunityDatabase>()
        // A row is stored first so that logging out can be seen to clear it.
        offMain { database.pathDao().insertPath(PhotoPath("/tmp/p.jpg", 1L)) }
        prefs.isProUser = true

        offMain { logoutCommunityData() }

        // deletePath returns the number of rows removed, so 0 shows that logout already emptied
        // the table.
        assertEquals(0, offMain { database.pathDao().deletePath(PhotoPath("/tmp/p.jpg", 1L)) })
        assertFalse(prefs.isProUser)
        assertEquals("", prefs.guid)
    }
}
