/*
 * Shows the forum feed in a RecyclerView. When the view is created it attaches the adapter,
 * observes the view model's page and asks for the first page. The row text, tap and long press are
 * given to TitleListAdapter as lambdas that call into the view model or open the report dialog.
 */
package com.privovio.community.page.forum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.page.main.TitleListAdapter
import com.privovio.community.page.main.dialog.ImpeachDialogFragment
import com.privovio.community.variable.forum.post.ForumPost
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The forum feed; a tap likes a post, a long press reports it.
 */
class ForumFragment : Fragment() {
    private val viewModel: ForumViewModel by viewModel(COMMUNITY_FORUM_VIEWMODEL)
    /**
     * Each row reads as author, content and like count; for example, a post by A saying hi with 3
     * likes shows A: hi (3).
     */
    private val adapter = TitleListAdapter<ForumPost>(
        { "${it.author.name}: ${it.content} (${it.likeCount})" },
        { viewModel.likePost(it) },
        { ImpeachDialogFragment.newInstance(it).show(childFragmentManager, ImpeachDialogFragment.TAG) }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.community_fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.community_list_recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ForumFragment.adapter
        }
        // Observed with viewLifecycleOwner, so the observer goes away with the view and is not
        // added twice when the view is recreated.
        viewModel.page.observe(viewLifecycleOwner, Observer { adapter.items = it.posts })
        // Called with no argument, so the default base id of 0 fetches the newest posts.
        viewModel.fetchPage()
    }
}
