/*
 * Builds an alert from an EventCode, a success flag and an ApiAction kept in the fragment
 * arguments, and reports presses and dismissal to an optional listener. The arguments hold enum
 * names, which the getters turn back into values each time they are read. The listener lives only
 * in a field set by newInstance. Callers create the dialog with newInstance and show it through
 * the three-argument show.
 */
package com.privovio.loginlibrary.view.customdialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.privovio.loginlibrary.R
import com.privovio.loginlibrary.module.callback.OnCustomDialogDismissListener
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

/**
 * Tells the member what an [EventCode] means, with a confirm button (and cancel, for closing the
 * app); the listener hears which was pressed.
 */
class CustomDialogFragment : DialogFragment() {
    /**
     * Null when the caller wants no answer, as BaseLoginFragment passes; all three callbacks then
     * do nothing.
     */
    private var listener: OnCustomDialogDismissListener? = null

    /**
     * valueOf throws for an unknown name and !! throws for a missing key, so the arguments must
     * come from newInstance.
     */
    private val eventCode get() = EventCode.valueOf(requireArguments().getString(ARG_EVENT_CODE)!!)
    /**
     * getBoolean gives false when the key is absent.
     */
    private val isSuccess get() = requireArguments().getBoolean(ARG_IS_SUCCESS)
    private val apiAction get() = ApiAction.valueOf(requireArguments().getString(ARG_API_ACTION)!!)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once, so the message and both buttons use the same code.
        val code = eventCode
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(messageOf(code))
            .setPositiveButton(R.string.loginlibrary_confirm) { _, _ ->
                listener?.onConfirmClick(isSuccess, code.errorCode, apiAction)
            }
        // Only the app-close code offers a choice; every other code gets a confirm button alone.
        if (code == EventCode.APPLICATION_CLOSE) {
            builder.setNegativeButton(R.string.loginlibrary_cancel) { _, _ ->
                listener?.onCancelClick(isSuccess, code.errorCode, apiAction)
            }
        }
        // Pressing either button closes the dialog, which leads to onDismiss below.
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after every close, including after a button press, so the listener hears
        // onConfirmClick or onCancelClick first and then onDismiss.
        listener?.onDismiss(isSuccess, eventCode.errorCode, apiAction)
    }

    /**
     * Listed codes get their own text. Any other code shows the generic message filled with its
     * errorCode.code, so two codes sharing an errorCode read the same.
     */
    private fun messageOf(code: EventCode): String = when (code) {
        EventCode.APPLICATION_CLOSE -> getString(R.string.loginlibrary_application_close)
        EventCode.NETWORK_ERROR -> getString(R.string.loginlibrary_network_error)
        EventCode.REGISTRY_EMAIL_SUCCESS -> getString(R.string.loginlibrary_registry_email_success)
        EventCode.ALREADY_APPLIED -> getString(R.string.loginlibrary_already_applied)
        EventCode.GET_FORGOTPASSWORD_CELLPHONE_LINK -> getString(R.string.loginlibrary_forgot_password_cellphone_sent)
        // Both already-registered cases share one message.
        EventCode.ALREADY_REGISTRY_EMAIL, EventCode.ALREADY_REGISTRY_MOBILE -> getString(R.string.loginlibrary_already_registry)
        EventCode.VERIFY_CODE_WRONG -> getString(R.string.loginlibrary_verify_code_wrong)
        else -> getString(R.string.loginlibrary_error_with_code, code.errorCode.code)
    }

    /** Shows the dialog; with [allowStateLoss] even after the activity saved its state. */
    fun show(manager: FragmentManager, tag: String?, allowStateLoss: Boolean) {
        // Without state loss this is DialogFragment's own show, which throws if the activity has
        // already saved its state.
        if (!allowStateLoss) return show(manager, tag)
        // Adds the dialog without that check; if the activity is later restored, the dialog can be
        // lost instead of throwing.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        /**
         * Private keys, so only newInstance writes the arguments that the getters read.
         */
        private const val ARG_EVENT_CODE = "LoginLibrary_dialog_event_code"
        private const val ARG_IS_SUCCESS = "LoginLibrary_dialog_is_success"
        private const val ARG_API_ACTION = "LoginLibrary_dialog_api_action"

        fun newInstance(
            eventCode: EventCode,
            isSuccess: Boolean,
            apiAction: ApiAction,
            listener: OnCustomDialogDismissListener?
        ) = CustomDialogFragment().apply {
            arguments = Bundle().apply {
                // Stored by name, to be read back with valueOf in the getters.
                putString(ARG_EVENT_CODE, eventCode.name)
                putBoolean(ARG_IS_SUCCESS, isSuccess)
                putString(ARG_API_ACTION, apiAction.name)
            }
            // Set on this instance only and not kept in the arguments.
            this.listener = listener
        }
    }
}
