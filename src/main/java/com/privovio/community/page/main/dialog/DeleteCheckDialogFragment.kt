/*
 * Asks the user to confirm deleting a forum post. newInstance stores the post and a flag in the
 * arguments, and onCreate reads them back. Confirming does two things: it replaces this dialog
 * with a progress dialog, then asks the shared ForumViewModel to delete the post. The flag decides
 * whether that view model belongs to the hosting activity or to the parent fragment. Cancelling
 * only dismisses the dialog.
 */
package com.privovio.community.page.main.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_FORUM_VIEWMODEL
import com.privovio.community.page.forum.ForumViewModel
import com.privovio.community.variable.forum.post.ForumPost
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DeleteCheckDialogFragment : DialogFragment() {

    // Shared with the hosting activity or with the parent fragment, depending on where the dialog was opened
    private val parentViewModel by lazy {
        // onCreate sets the flag, and this is only read later, from the confirm click. The lazy
        // delegate keeps the first owner it resolves.
        val owner: ViewModelStoreOwner = if (isFromActivity) {
            requireActivity()
        } else {
            requireParentFragment()
        }
        owner.getViewModel<ForumViewModel>(COMMUNITY_FORUM_VIEWMODEL)
    }

    private var deletePost: ForumPost? = null
    private var isFromActivity = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deletePost =
            arguments?.getParcelable(postKey)
        isFromActivity =
            arguments?.getBoolean(fromKey) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.community_delete_check_title)
            .setNegativeButton(
                R.string.community_dialog_cancel
            ) { _, _ -> }
            .setPositiveButton(
                R.string.community_confirm_text
            ) { _, _ ->
                showDeleteProgressDialog()
                // A delete is requested only when the arguments carried a post. The progress
                // dialog is shown either way.
                deletePost?.let {
                    parentViewModel.deletePost(it)
                }
            }
            .create()
    }

    private fun showDeleteProgressDialog() {
        // The removal of this dialog and the adding of the progress dialog share one transaction,
        // so they take effect together. show(transaction, tag) commits that transaction.
        requireFragmentManager().beginTransaction().run {
            remove(this@DeleteCheckDialogFragment)
            ProgressingDialogFragment
                .newInstance()
                .show(this, "Progressing")
        }
    }

    companion object {
        private const val postKey = "argument_post_key"
        private const val fromKey = "argument_from_key"

        /**
         * Pass true when an activity shows the dialog. Pass false when a fragment shows it through
         * its child fragment manager, because requireParentFragment throws if there is no parent
         * fragment.
         */
        fun newInstance(
            post: ForumPost,
            isFromActivity: Boolean
        ) = DeleteCheckDialogFragment().apply {
            arguments = bundleOf(
                postKey to post,
                fromKey to isFromActivity
            )
        }

        const val TAG = "Delete_check"
    }
}
