/*
 * Shows a centred, 32 sp text view reading "1" as a fragment built on the Fragmentation library's
 * SupportFragment; newInstance gives it an empty argument bundle, and onCreateView builds the view
 * in code.
 */
package cmoney.com.boringchan.test

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import me.yokeyword.fragmentation.SupportFragment

class Test1Fragment: SupportFragment() {
    companion object {
        fun newInstance() =
            Test1Fragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 32f
            text = "1"
        }
    }
}
