/*
 * Builds the community main fragment from the stored member details, the current pro state and
 * fixed community settings. The activity calls `getForumFragment` both for the first add and from
 * its fragment factory on recreation. Because of that, every call reads the shared preferences and
 * auth state afresh. The look comes from nested builders: the main style takes a writing style and
 * a video style, and each of those wraps a post card style.
 */
package cmoney.com.boringchan.view.more

import android.liqi.com.library.cmoney.client.service.UserService

import androidx.fragment.app.Fragment

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.utility.SharedPreferenceManager

import com.privovio.community.page.main.CommunityMainFragment
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.style.video.post.VideoPostCardStyle
import com.privovio.community.style.writing.CommunityWritingStyle
import com.privovio.community.style.writing.post.WritingPostCardStyle
import com.privovio.community.variable.CommunityTabSelect
import com.privovio.community.variable.CommunityUseParam
import com.privovio.community.variable.ForumPageSelect
import com.privovio.community.variable.forum.post.head.Author

class CommunityHelper {

    companion object {
        const val TAG = "CommunityFragment"

        /**
         * `selectedIndex` becomes the starting tab through `selectedPosition`; with no argument,
         * the first position, 0, is selected.
         */
        fun getForumFragment(selectedIndex :Int = 0): Fragment {
            val sharedPreferenceManager = SharedPreferenceManager.instance
            val communityUseParam = CommunityUseParam(
                appId = 9,
                guid = sharedPreferenceManager.guid,
                authToken = sharedPreferenceManager.authToken,
                author = Author(
                    id = sharedPreferenceManager.channelId,
                    pictureUrl = sharedPreferenceManager.memberImageUrl,
                    name = sharedPreferenceManager.memberName
                ),
                communityId = 1661838L,
                providerAuthority = "com.privovio.boringchan.fileprovider",
                course = "",
                tabSelect = CommunityTabSelect(
                    false,
                    false,
                    forumShow = false,
                    questionShow = false,
                    selectedPosition = selectedIndex
                ),
                forumPageSelect = ForumPageSelect(),
                notesTags = listOf("70673"),
                isProUser = UserService.instance.authState.isPro() ,
                mainStyle = getCommunityMainStyle()
            )
            return CommunityMainFragment.newInstance(communityUseParam)
        }

        private fun getCommunityMainStyle(): CommunityMainStyle {
            // Parameters not passed here take the library's declared defaults.
            return CommunityMainStyle(
                titleResourceId = R.string.forumTitle,
                titleContentColorResourceId = R.drawable.icon_arrow_back_action,
                bannerDrawableId = R.drawable.community_banner,

                writingTabColorStyle = getCommunityWritingStyle(),
                videoTabColorStyle = getCommunityVideoStyle()
            )
        }

        /**
         * The writing tab overrides only its post card style; every other writing setting keeps
         * its default.
         */
        fun getCommunityWritingStyle(): CommunityWritingStyle {

            return CommunityWritingStyle(
                writingPostCardStyle = getWritingPostCardStyle()
            )
        }

        private fun getWritingPostCardStyle(): WritingPostCardStyle {
            // These are colour resource ids, which the library resolves itself, not colour values.
            return WritingPostCardStyle(
                hintNumberTextSelectColor = R.color.colorPrimary,
                splitLineColor = R.color.color_gray_9a9a9a
            )
        }

        private fun getCommunityVideoStyle(): CommunityVideoStyle {
            // The video tab likewise overrides only its post card style.
            return CommunityVideoStyle(
                videoPostCardStyle = getVideoPostCardStyle()
            )
        }

        private fun getVideoPostCardStyle(): VideoPostCardStyle {
            // Unlike the writing card, only the selected hint colour is set, so the split line
            // keeps its default.
            return VideoPostCardStyle(
                hintNumberTextSelectColor = R.color.colorPrimary
            )
        }
    }

}
