/*
 * Registers how each community page's ViewModel is built in the Koin dependency graph. Most
 * entries are bound under a named qualifier, so callers must request them with that same
 * qualifier; the last five are keyed by type alone. All but one take no arguments, and Koin
 * creates each through Android's ViewModel mechanism, scoped to its owning screen.
 */
package com.privovio.community.di

import com.privovio.community.page.course.CourseViewModel
import com.privovio.community.page.forum.ForumViewModel
import com.privovio.community.page.labelstock.LabelStockSearchViewModel
import com.privovio.community.page.livestream.LiveStreamingViewModel
import com.privovio.community.page.livestream.detail.LiveStreamDetailViewModel
import com.privovio.community.page.livestream.detail.sticker.StickerListViewModel
import com.privovio.community.page.livestream.privobex.PrivobexPlayViewModel
import com.privovio.community.page.main.CommunityMainViewModel
import com.privovio.community.page.newpost.NewPostViewModel
import com.privovio.community.page.photo.PhotoViewModel
import com.privovio.community.page.photo.detail.PhotoDetailViewModel
import com.privovio.community.page.postdetail.PostDetailViewModel
import com.privovio.community.page.video.VideoViewModel
import com.privovio.community.page.videodetail.VideoDetailModel
import com.privovio.community.page.writing.WritingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val communityViewModelModule = module {
    viewModel(COMMUNITY_MAIN_VIEWMODEL) {
        CommunityMainViewModel()
    }

    viewModel(COMMUNITY_FORUM_VIEWMODEL) {
        ForumViewModel()
    }

    viewModel(COMMUNITY_PHOTO_VIEWMODEL) {
        PhotoViewModel()
    }

    // A null qualifier binds this entry like the unqualified ones below, so it is found by its
    // type alone.
    viewModel(qualifier = null) {
        CourseViewModel()
    }

    viewModel(COMMUNITY_VIDEO_VIEWMODEL) {
        VideoViewModel()
    }

    //寫文第一步
    viewModel(COMMUNITY_WRITING_VIEWMODEL) {
        // Both arguments are resolved by qualifier when the ViewModel is created, so the modules
        // defining those entries must also be loaded, or creation fails.
        WritingViewModel(get(COMMUNITY_SHARED_PREFERENCES_NAME), get(COMMUNITY_WRITING_REPOSITORY))
    }

    //直播串流
    viewModel(COMMUNITY_LIVE_STREAMING_VIEWMODEL) {
        LiveStreamingViewModel()
    }

    //寫文章第二步
    viewModel(COMMUNITY_NEW_POST_VIEWMODEL) {
        NewPostViewModel()
    }

    viewModel(COMMUNITY_LABEL_STOCK_SEARCH_VIEWMODEL) {
        LabelStockSearchViewModel()
    }

    viewModel(COMMUNITY_POST_DETAIL_VIEWMODEL) {
        PostDetailViewModel()
    }
    // Unqualified entries are keyed only by class, so another unqualified definition of the same
    // class would clash.
    viewModel {
        VideoDetailModel()
    }
    viewModel {
        LiveStreamDetailViewModel()
    }
    viewModel {
        StickerListViewModel()
    }
    viewModel {
        PrivobexPlayViewModel()
    }
    viewModel {
        PhotoDetailViewModel()
    }
}
