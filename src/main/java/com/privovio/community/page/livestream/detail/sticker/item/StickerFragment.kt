/*
 * Shows one page of stickers in a four-column grid: either the recently used list or one named
 * folder, depending on the Parcelable Type that the factory methods put in the arguments.
 * onActivityCreated reads that type and observes the matching LiveData of the parent fragment's
 * StickerListViewModel, pushing each emitted list into the adapter. Tapping a sticker records it
 * in that view model's history and sends its url through the activity-shared
 * LiveStreamDetailViewModel.
 */
package com.privovio.community.page.livestream.detail.sticker.item

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privovio.community.R
import com.privovio.community.page.livestream.detail.LiveStreamDetailViewModel
import com.privovio.community.page.livestream.detail.sticker.StickerListViewModel
import com.privovio.community.variable.livestream.ShowSticker
import kotlinx.android.parcel.Parcelize
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StickerFragment : Fragment() {
    companion object {
        private const val STICKER_FOLDER_NAME = "sticker_folder_name"
        private const val TYPE = "type"

        /**
         * History pages carry no folder name, only the type.
         */
        fun newHistory(): StickerFragment = StickerFragment().apply {
            arguments = bundleOf(
                TYPE to Type.History
            )
        }

        /**
         * For this page to show anything, folderName must equal the first value of some pair in
         * the view model's sticker list.
         */
        fun newSticker(folderName: String): StickerFragment = StickerFragment().apply {
            arguments = bundleOf(
                TYPE to Type.Sticker,
                STICKER_FOLDER_NAME to folderName
            )
        }
    }

    /**
     * This is lazy because requireParentFragment throws until the fragment is attached. It
     * resolves to the instance scoped to the parent StickerListFragment.
     */
    private val listViewModel by lazy { requireParentFragment().getViewModel<StickerListViewModel>() }
    /**
     * sharedViewModel yields the activity-scoped instance, shared with the activity's other
     * fragments.
     */
    private val liveStreamDetailViewModel by sharedViewModel<LiveStreamDetailViewModel>()
    private lateinit var stickerAdapter: StickerAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_sticker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stickerAdapter = StickerAdapter(Glide.with(this)).apply {
            // The click position is ignored, and history is updated before the url is sent.
            setOnItemClick { _, item ->
                listViewModel.putToHistory(item)
                liveStreamDetailViewModel.sendSticker(item.url)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.content_recyclerView).run {
            adapter = stickerAdapter
            layoutManager = GridLayoutManager(context, 4)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An instance built without the factory methods has no type argument and fails here with
        // IllegalArgumentException.
        val type = arguments?.getParcelable<Type>(TYPE) ?: throw IllegalArgumentException("不支援的類型")

        when (type) {
            Type.History -> {
                listViewModel.historySticker.observe(this, Observer { list ->
                    showStickers(list)
                })
            }
            Type.Sticker -> {
                val folderName = arguments?.getString(STICKER_FOLDER_NAME) ?: throw IllegalArgumentException("不支援的類型")
                listViewModel.sticker.observe(this, Observer { stickers ->
                    stickers.firstOrNull { folderName == it.first }?.let {
                        showStickers(it.second)
                    }
                })
            }
        }
    }

    private fun showStickers(stickers: List<ShowSticker>) {
        stickerAdapter.submitList(stickers)
    }

    // 貼圖頁面的類型
    sealed class Type : Parcelable {
        // 如果是最近使用的類型
        @Parcelize
        object History : Type()

        // 代表貼圖的類型
        @Parcelize
        object Sticker : Type()
    }
}
