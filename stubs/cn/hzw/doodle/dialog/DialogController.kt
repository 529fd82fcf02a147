// Stand-in for the cn.hzw.doodle drawing library (not served): the dialog that asks for a text item's text.
package cn.hzw.doodle.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

object DialogController {
    /**
     * Shows a dialog to edit [text]. Its OK button carries the typed text as its tag when [enterClick]
     * gets it; Cancel goes to [cancelClick]. Either closes the dialog.
     */
    fun showInputTextDialog(
        activity: Activity,
        text: String?,
        enterClick: View.OnClickListener,
        cancelClick: View.OnClickListener?
    ): Dialog {
        val dialog = Dialog(activity)
        val input = EditText(activity).apply { setText(text) }
        val cancel = Button(activity).apply {
            setText(android.R.string.cancel)
            setOnClickListener {
                dialog.dismiss()
                cancelClick?.onClick(it)
            }
        }
        val enter = Button(activity).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                it.tag = input.text.toString()
                dialog.dismiss()
                enterClick.onClick(it)
            }
        }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(LinearLayout(activity).apply {
                addView(cancel)
                addView(enter)
            })
        })
        dialog.show()
        return dialog
    }
}
