/*
 * Lists live streams and, on a tap, joins that stream's chat and shows the sticker picker below
 * the list. The stream list comes from this fragment's own view model. The chat view model is
 * shared at activity scope, so other fragments of the activity that share it see the room joined
 * here.
 */
package com.privovio.community.page.livestream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_LIVE_STREAMING_VIEWMODEL
import com.privovio.community.page.livestream.detail.LiveStreamDetailViewModel
import com.privovio.community.page.livestream.detail.sticker.StickerListFragment
import com.privovio.community.page.main.TitleListAdapter
import com.privovio.community.variable.livestream.LiveStreamPost
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The live streams; a tap joins the stream's chat room and opens the sticker picker.
 */
class LiveStreamFragment : Fragment() {
    private val viewModel: LiveStreamingViewModel by viewModel(COMMUNITY_LIVE_STREAMING_VIEWMODEL)
    private val detailViewModel by sharedViewModel<LiveStreamDetailViewModel>()
    /**
     * Rows show the stream title, or an empty line when it has none; a tap calls open.
     */
    private val adapter = TitleListAdapter<LiveStreamPost>({ it.title.orEmpty() }, ::open)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.community_fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.community_list_recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LiveStreamFragment.adapter
        }
        // Each new list replaces the adapter's items as a whole.
        viewModel.liveStreams.observe(viewLifecycleOwner, Observer { adapter.items = it })
        viewModel.fetchLiveStreams()
    }

    private fun open(stream: LiveStreamPost) {
        // A stream without an id can't be joined, so the tap is ignored.
        val id = stream.id ?: return
        detailViewModel.initRoom(id.toInt())
        // replace removes any picker already shown, so tapping another stream leaves one picker
        // rather than a stack of them.
        childFragmentManager.beginTransaction()
            .replace(R.id.community_list_bottom, StickerListFragment.newInstance(), StickerListFragment.TAG)
            .commit()
    }
}
