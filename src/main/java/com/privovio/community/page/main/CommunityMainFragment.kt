/*
 * Builds the community's main screen from the CommunityUseParam given to newInstance. setUp stores
 * the parameters and picks the tabs. The toolbar and banner then take their resources from
 * mainStyle, and a ViewPager2 with a TabLayoutMediator shows one page per tab. The pages and the
 * tab titles both index the same tabs list, so a page and its title always match.
 */
package com.privovio.community.page.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_MAIN_VIEWMODEL
import com.privovio.community.page.course.CourseFragment
import com.privovio.community.page.forum.ForumFragment
import com.privovio.community.page.livestream.LiveStreamFragment
import com.privovio.community.page.main.CommunityMainViewModel.Tab
import com.privovio.community.page.video.VideoFragment
import com.privovio.community.page.writing.WritingFragment
import com.privovio.community.variable.CommunityUseParam
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The community page the host opens: its title and banner, and the tabs [CommunityUseParam] asks for.
 */
class CommunityMainFragment : Fragment() {

    /** Told when the member leaves the community page with its back button. */
    interface OnCommunityMainBackPressListener {
        /**
         * The host activity implements this; if it doesn't, the toolbar's navigation button does
         * nothing.
         */
        fun onCommunityMainBackPress()
    }

    companion object {
        fun newInstance(communityUseParam: CommunityUseParam) = CommunityMainFragment().apply {
            useParam = communityUseParam
        }
    }

    /**
     * Set only by newInstance. Reading it before then, as onViewCreated does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var useParam: CommunityUseParam
    private val viewModel: CommunityMainViewModel by viewModel(COMMUNITY_MAIN_VIEWMODEL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.community_fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUp runs first, so the preferences the tab pages read hold this parameter before any
        // page is created.
        val tabs = viewModel.setUp(useParam)
        val style = useParam.mainStyle
        view.findViewById<Toolbar>(R.id.community_main_toolbar).apply {
            setTitle(style.titleResourceId)
            setNavigationIcon(style.titleContentColorResourceId)
            setNavigationOnClickListener {
                (activity as? OnCommunityMainBackPressListener)?.onCommunityMainBackPress()
            }
        }
        view.findViewById<ImageView>(R.id.community_main_banner).setImageResource(style.bannerDrawableId)
        val pager = view.findViewById<ViewPager2>(R.id.community_main_viewPager)
        // Pages are created by position as the pager needs them. Each tab kind maps to its own
        // fragment, and only the video page takes a value from useParam.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabs.size

            override fun createFragment(position: Int): Fragment = when (tabs[position]) {
                Tab.Writing -> WritingFragment()
                Tab.Video -> VideoFragment.newInstance(useParam.videoSource)
                Tab.LiveStream -> LiveStreamFragment()
                Tab.Course -> CourseFragment.newInstance()
                Tab.Forum -> ForumFragment()
            }
        }
        // Both when expressions are exhaustive over Tab, so a new Tab entry won't compile until it
        // has both a page and a title.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.community_main_tabLayout), pager) { tab, position ->
            tab.setText(
                when (tabs[position]) {
                    Tab.Writing -> R.string.community_tab_writing
                    Tab.Video -> R.string.community_tab_video
                    Tab.LiveStream -> R.string.community_tab_live_stream
                    Tab.Course -> R.string.community_tab_course
                    Tab.Forum -> R.string.community_tab_forum
                }
            )
        }.attach()
        // The requested position is clamped into range; for example, 4 with three tabs shown
        // selects tab 2. Passing false skips the scroll animation.
        pager.setCurrentItem(useParam.tabSelect.selectedPosition.coerceIn(tabs.indices), false)
    }
}
