/*
 * Shows a modal dialog holding only a spinner. newInstance makes it non-cancelable, so back
 * presses and outside taps leave it up until its caller dismisses it.
 */
package com.privovio.community.page.main.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A spinner shown while a request is under way; its opener dismisses it.
 */
class ProgressingDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()

    companion object {
        fun newInstance() = ProgressingDialogFragment().apply { isCancelable = false }
    }
}
