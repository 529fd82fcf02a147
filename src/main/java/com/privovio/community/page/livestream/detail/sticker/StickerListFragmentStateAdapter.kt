/*
 * Gives the sticker picker one page more than there are folders: position 0 is the history page,
 * and position n shows folders[n-1]. For example, three folders give four pages. Setting folders
 * redraws every page.
 */
package com.privovio.community.page.livestream.detail.sticker

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.privovio.community.page.livestream.detail.sticker.item.StickerFragment

/**
 * The picker's pages: the stickers sent lately, then one page a folder.
 */
class StickerListFragmentStateAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    var folders: List<String> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = folders.size + 1

    override fun createFragment(position: Int): Fragment =
        if (position == 0) StickerFragment.newHistory() else StickerFragment.newSticker(folders[position - 1])
}
