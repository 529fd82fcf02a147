/*
 * Base for every page of the login activity. Pages keep no flow state of their own: they reach the
 * activity's LoginModule through getters and set themselves as its uiResponser. The module's
 * loading and dialog calls therefore land on whichever page is showing. A page takes the responder
 * on resume, and again when a hidden page is shown.
 */
package com.privovio.loginlibrary.view.base

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.LoginModule
import com.privovio.loginlibrary.module.callback.IDoWithLogin
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.view.customdialog.CustomDialogFragment

/**
 * A page of [LoginLibraryMainActivity]: while shown it answers the login flow (loading, dialogs),
 * and it runs the flows through the activity's [LoginModule].
 */
abstract class BaseLoginFragment(layoutId: Int) : Fragment(layoutId), IDoWithLogin {
    /**
     * The cast fails if the page is detached or hosted by another activity, so read it only while
     * attached.
     */
    val mainActivity: LoginLibraryMainActivity
        get() = requireActivity() as LoginLibraryMainActivity

    /**
     * Read through on each use, so a page always talks to the module its activity holds now.
     */
    val loginModule: LoginModule
        get() = mainActivity.loginModule

    override fun onResume() {
        super.onResume()
        // The last page to resume takes the responder, so only one page answers the module at a
        // time.
        loginModule.uiResponser = this
    }

    /** A page shown again (after 註冊 or 忘記密碼, which hide it) answers the flow again. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A page that is hidden keeps its resumed state, so onResume alone would not give it the
        // responder back.
        if (!hidden) loginModule.uiResponser = this
    }

    override fun startLoading() {
        // Uses the activity's shared progress bar; with no activity or no such view, nothing
        // happens.
        activity?.findViewById<View>(R.id.loading_progressBar)?.visibility = View.VISIBLE
    }

    override fun closeLoading() {
        activity?.findViewById<View>(R.id.loading_progressBar)?.visibility = View.GONE
    }

    override fun showCustomDialog(code: EventCode, apiAction: ApiAction) {
        // A page that is not added has no parentFragmentManager to show the dialog with, so the
        // dialog is skipped.
        if (!isAdded) return
        // No listener and isSuccess false, so presses are not reported back. State loss is allowed
        // so a reply arriving after the activity saved its state does not throw.
        CustomDialogFragment.newInstance(code, false, apiAction, null)
            .show(parentFragmentManager, "Error_CustomDialog", true)
    }

    override fun startActivityIntent(intent: Intent) {
        mainActivity.startActivityIntent(intent)
    }

    /** The field's text; when [valid] says no, the field shows why and null comes back. */
    protected fun EditText.checked(valid: (String) -> Boolean): String? {
        // Trimmed, so surrounding spaces neither fail the check nor reach the caller.
        val value = text.toString().trim()
        if (valid(value)) return value
        // Always the generic wrong-format text, whichever rule failed.
        error = getString(R.string.loginlibrary_wrong_format)
        return null
    }

    /** The view of the page with this id. */
    protected fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /** Sets a colour resource of the style settings, unless it is 0. */
    protected fun colorOf(resId: Int, apply: (Int) -> Unit) {
        // A resource id of 0 means the style left that colour unset, so the layout's colour stays.
        if (resId != 0) apply(ContextCompat.getColor(requireContext(), resId))
    }
}
