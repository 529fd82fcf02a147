/*
 * Lists videos as text rows and plays them. The page reads its VideoSource from its arguments,
 * asks the view model for that list, and lets a button toggle between it and the member's bought
 * videos. Taps go to the view model's play, which answers in one of three ways: a media url opened
 * by an outside player, a no-access event forwarded to the host, or an error shown as a toast.
 */
package com.privovio.community.page.video

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_VIDEO_VIEWMODEL
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.page.main.TitleListAdapter
import com.privovio.community.variable.video.VideoPost
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The videos of the host's source, or those the member bought; a tap plays one the member may see.
 */
class VideoFragment : Fragment() {
    companion object {
        private const val ARG_SOURCE = "argument_video_source"

        fun newInstance(source: VideoSource) = VideoFragment().apply {
            // The enum's name is stored, not its ordinal, and onViewCreated reads it back with
            // valueOf.
            arguments = bundleOf(ARG_SOURCE to source.name)
        }
    }

    private val viewModel: VideoViewModel by viewModel(COMMUNITY_VIDEO_VIEWMODEL)
    private val adapter = TitleListAdapter<VideoPost>({ it.title }, { viewModel.play(it) })
    /**
     * Records which list the button last chose; false means the source's list.
     */
    private var showingBought = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.community_fragment_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the page falls back to Paid. A stored name that matches no constant
        // makes valueOf throw.
        val source = VideoSource.valueOf(arguments?.getString(ARG_SOURCE) ?: VideoSource.Paid.name)
        view.findViewById<RecyclerView>(R.id.community_list_recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@VideoFragment.adapter
        }
        val boughtButton = view.findViewById<Button>(R.id.community_video_bought_button)
        boughtButton.setOnClickListener {
            showingBought = !showingBought
            // The label names the other list, the one the next tap will switch to.
            boughtButton.setText(if (showingBought) R.string.community_video_all else R.string.community_video_bought)
            if (showingBought) viewModel.fetchBoughtVideoList() else viewModel.fetchVideoList(source)
        }
        viewModel.videos.observe(viewLifecycleOwner, Observer { adapter.items = it })
        viewModel.mediaUrl.observe(viewLifecycleOwner, Observer {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(it), "video/*"))
        })
        viewModel.noAuth.observe(viewLifecycleOwner, Observer {
            // The blocked video is not passed on; only the action is sent to the host.
            CommunityOutEventManager.send(requireContext(), CommunityOutEventManager.ACTION_VIDEO_NO_AUTH)
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), R.string.community_load_failed, Toast.LENGTH_SHORT).show()
        })
        // Every view creation starts with the first page of the source's list.
        viewModel.fetchVideoList(source)
    }
}
