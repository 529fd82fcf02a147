/*
 * Lists writing posts and opens a tapped one through whatever app handles its url. The view model
 * fetches the posts and, for each tap, an access url that comes back on targetUrl. Pro status is
 * read from shared preferences before any url is requested, and taps by non-pro members are
 * reported to the host instead. Failures of either the list fetch or the url lookup show the same
 * toast.
 */
package com.privovio.community.page.writing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.di.COMMUNITY_WRITING_VIEWMODEL
import com.privovio.community.model.outevent.CommunityOutEventManager
import com.privovio.community.page.main.TitleListAdapter
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.writing.WritingPost
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The investment articles of the host's note tags; a pro member opens one logged in.
 */
class WritingFragment : Fragment() {
    private val viewModel: WritingViewModel by viewModel(COMMUNITY_WRITING_VIEWMODEL)
    private val sharedPreferences by inject<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME)

    /**
     * ::open is bound when the fragment is built but reads sharedPreferences and viewModel only on
     * a tap, after the view exists.
     */
    private val adapter = TitleListAdapter<WritingPost>({ it.title }, ::open)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.community_fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.community_list_recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@WritingFragment.adapter
        }
        viewModel.showPosts.observe(viewLifecycleOwner, Observer { adapter.items = it })
        viewModel.targetUrl.observe(viewLifecycleOwner, Observer {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        })
        // One observer serves both error events, so a load failure and a url failure look the same
        // to the user.
        val showError = Observer<Throwable> {
            Toast.makeText(requireContext(), R.string.community_load_failed, Toast.LENGTH_SHORT).show()
        }
        viewModel.fetchPostError.observe(viewLifecycleOwner, showError)
        viewModel.getTargetError.observe(viewLifecycleOwner, showError)
        // Runs on every view creation, so coming back to the page fetches the list again.
        viewModel.fetchWritingPost(0L)
    }

    private fun open(post: WritingPost) {
        // The flag is read at tap time, so a change to the stored pro status takes effect without
        // reloading the list.
        if (!sharedPreferences.isProUser) {
            CommunityOutEventManager.send(requireContext(), CommunityOutEventManager.ACTION_WRITING_NO_AUTH)
            return
        }
        // Only a relative path built from the post id is sent; the url to open comes back through
        // targetUrl.
        viewModel.getAccessTargetUrl("/note/${post.id}")
    }
}
