/*
 * Dialog fragment that shows the shared loading layout in a title-less AlertDialog with a
 * transparent window background. newInstance creates it with an empty arguments bundle.
 */
package cmoney.com.boringchan.view

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import cmoney.com.boringchan.R

class LoadingFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.fragment_loading, null)
        // Lets the back key dismiss the dialog.
        isCancelable = true
        val builder = AlertDialog.Builder(requireActivity())
            .setView(dialogView)
        return builder.create()
            .apply {
                // Requested before the dialog is shown, as Android requires for window features.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE)
                this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
    }

    companion object {
        fun newInstance(): LoadingFragment {
            val fragment = LoadingFragment()
            // An empty bundle, so any later reads of arguments find a non-null object with no keys
            // in it.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
