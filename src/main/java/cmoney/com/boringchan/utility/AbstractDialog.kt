/*
 * Base for AlertDialog wrappers: subclasses supply the builder and the content view, and create()
 * builds the dialog, keeps it in dialog and gives its window a transparent background inset on
 * every side.
 */
package cmoney.com.boringchan.utility

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.view.View

import androidx.appcompat.app.AlertDialog

abstract class AbstractDialog {
    open var dialog: AlertDialog? = null
    open var cancelable = true
    /**
     * The inset scales with density, e.g. 34 dp at density 2.0 gives 68 px per side.
     */
    open var backgroundDrawable: Drawable = InsetDrawable(ColorDrawable(Color.TRANSPARENT), dpToPx(34))

    abstract val dialogView: View
    abstract val builder: AlertDialog.Builder

    open fun onCancelListener(func: () -> Unit) : AlertDialog.Builder = builder.setOnCancelListener { func() }

    open fun create(): AlertDialog {
        // cancelable is read only here, so changing it after create() does not reach the built
        // dialog.
        dialog = builder.setCancelable(cancelable).create()
        dialog?.window?.setBackgroundDrawable(backgroundDrawable)
        return dialog!!
    }
}
