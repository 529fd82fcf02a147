/*
 * Hosts a ViewPager2 of sticker pages backed by StickerListFragmentStateAdapter, and passes this
 * fragment to a StickerFoldersObserver that watches the view model's stickerFolders. The adapter
 * is built in onViewCreated, and observation starts afterwards in onActivityCreated.
 */
package com.privovio.community.page.livestream.detail.sticker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.privovio.community.R
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.viewModel

class StickerListFragment : Fragment() {
    companion object {
        const val TAG = "StickerListFragment"

        fun newInstance(bundle: Bundle? = null): StickerListFragment =
            StickerListFragment().apply {
                arguments = bundle
            }
    }

    /**
     * Koin scopes this view model to this fragment, so child StickerFragment pages that look it up
     * on their parent share this instance.
     */
    private val viewModel by viewModel<StickerListViewModel>()
    /**
     * Set in onViewCreated, so reading it before the view exists throws.
     */
    internal lateinit var pagerAdapter: StickerListFragmentStateAdapter
    /**
     * Starts null and is not assigned within this class.
     */
    internal var latestMediator: TabLayoutMediator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_sticker_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerAdapter = StickerListFragmentStateAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.sticker_viewPager).run {
            adapter = pagerAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()
    }

    /**
     * 初始化viewModel的UI觀察者
     */
    private fun observeViewModel() {
        with(viewModel) {
            // The owner is the fragment rather than its view lifecycle, so the observer stays
            // registered until the fragment is destroyed.
            stickerFolders.observe(this@StickerListFragment, StickerFoldersObserver(this@StickerListFragment))
        }
    }
}
