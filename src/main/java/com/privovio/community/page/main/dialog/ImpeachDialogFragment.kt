/*
 * Lets the user report a post by choosing one reason from a single-choice list. The list is built
 * from ImpeachReason values in declaration order. The chosen index is turned back into the same
 * enum on confirm and passed, with the post, to impeach on the shared ForumViewModel. The
 * arguments from newInstance carry the post and whether that view model comes from the activity or
 * the parent fragment.
 */
package com.privovio.community.page.main.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.page.forum.ForumViewModel
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ImpeachDialogFragment : DialogFragment() {

    // Shared with the hosting activity or with the parent fragment, depending on where the dialog was opened
    private val parentViewModel by lazy {
        val owner: ViewModelStoreOwner = if (isFromActivity) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        owner.getViewModel<ForumViewModel>(COMMUNITY_FORUM_VIEWMODEL)
    }

    private var isFromActivity = false
    private var post: ForumPost? = null
    /**
     * Index into ImpeachReason.values(). It starts at 0 to match the item checked first, so
     * confirming without a tap reports the first reason.
     */
    private var selectPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        post = arguments?.getParcelable(ARG_POST)
        isFromActivity = arguments?.getBoolean(ARG_IS_FROM_ACTIVITY) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The labels keep the enum's order, so a list position maps straight back to its reason.
        val reasonStrings = ImpeachReason.values().map { reason ->
            reason.message
        }.toTypedArray()

        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(reasonStrings, 0) { _, position ->
                selectPosition = position
            }
            .setPositiveButton(R.string.community_impeach_action) { _, _ ->
                post?.let {
                    // If the user taps the third row, position 2 is stored here and values()[2] is
                    // sent. This works only because the list was built from the same values()
                    // order.
                    parentViewModel.impeach(it, ImpeachReason.values()[selectPosition])
                }
            }
            .setNegativeButton(
                R.string.community_dialog_cancel
            ) { _, _ -> }
            .create()
    }

    companion object {
        private const val ARG_POST = "argument_post_key"
        private const val ARG_IS_FROM_ACTIVITY = "argument_is_from_activity"

        /**
         * With the default of false, the view model is looked up through the parent fragment. A
         * caller showing this dialog from an activity must pass true.
         */
        fun newInstance(
            post: ForumPost,
            isFromActivity: Boolean = false
        ) = ImpeachDialogFragment().apply {
            arguments = bundleOf(
                ARG_POST to post,
                ARG_IS_FROM_ACTIVITY to isFromActivity
            )
        }

        const val TAG = "Impeach"
    }
}
