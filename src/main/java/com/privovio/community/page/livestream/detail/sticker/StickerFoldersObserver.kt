/*
 * When the folder names change, gives them to the fragment's pager adapter and builds a new tab
 * mediator. It detaches the previous mediator first, so only one mediator links the tab layout to
 * the pager at a time.
 */
package com.privovio.community.page.livestream.detail.sticker

import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.privovio.community.R

/**
 * Rebuilds the picker's pages and tabs when the folders change.
 */
class StickerFoldersObserver(private val fragment: StickerListFragment) : Observer<List<String>> {
    override fun onChanged(folders: List<String>?) {
        // Does nothing when the fragment has no view, for example after its view is destroyed.
        val view = fragment.view ?: return
        fragment.pagerAdapter.folders = folders.orEmpty()
        fragment.latestMediator?.detach()
        // Tab 0 is the history page, and tab n names folder n-1, the same offset the pager adapter
        // uses.
        fragment.latestMediator = TabLayoutMediator(
            view.findViewById<TabLayout>(R.id.sticker_tabLayout),
            view.findViewById<ViewPager2>(R.id.sticker_viewPager)
        ) { tab, position ->
            tab.text = if (position == 0) fragment.getString(R.string.community_sticker_history)
            else fragment.pagerAdapter.folders[position - 1]
        }.also { it.attach() }
    }
}
