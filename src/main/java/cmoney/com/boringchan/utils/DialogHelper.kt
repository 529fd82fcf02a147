/*
 * Shows one-off hint dialogs. Each method builds an AlertDialog titled R.string.hint with a
 * confirm button, then shows it at once and keeps no reference to it. The cancelable flag decides
 * whether the back key can dismiss the dialog.
 */
package cmoney.com.boringchan.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import cmoney.com.boringchan.R

object DialogHelper {
    /**
     * Only the confirm button runs listener; cancel has a null listener, so tapping it just closes
     * the dialog.
     */
    fun showOkCancelButton(
        context: Context,
        message: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener
    ) {
        // Despite its name, builder holds the dialog returned by create(), not an
        // AlertDialog.Builder.
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.hint)
            .setMessage(message)
            .setPositiveButton(R.string.confirm, listener)
            .setNegativeButton(R.string.cancel, null)
            .setCancelable(cancelable)
            .create()

        builder.show()
    }

    /**
     * listener may be null; the confirm button then only closes the dialog.
     */
    fun showOneButton(
        context: Context,
        str: String,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.hint)
            .setMessage(str)
            .setPositiveButton(R.string.confirm, listener)
            .setCancelable(cancelable)
            .create()

        builder.show()
    }

    fun showDataUpdateSuccess(
        context: Context,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.hint)
            .setMessage(R.string.data_update_success)
            .setPositiveButton(R.string.confirm, listener)
            .setCancelable(cancelable)
            .create()

        builder.show()
    }

    fun showDataUpdateFail(
        context: Context,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.hint)
            .setMessage(R.string.data_update_fail)
            .setPositiveButton(R.string.confirm, listener)
            .setCancelable(cancelable)
            .create()

        builder.show()
    }
}
