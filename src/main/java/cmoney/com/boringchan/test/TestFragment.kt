/*
 * Centred 32 sp TextView fragment whose label is read from the "text" string in the bundle handed
 * to newInstance, which becomes the fragment's arguments; the numbered test fragments hard-code
 * their label instead.
 */
package cmoney.com.boringchan.test

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import me.yokeyword.fragmentation.SupportFragment

class TestFragment: SupportFragment() {
    companion object {
        fun newInstance(args: Bundle): TestFragment {
            return TestFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 32f
            // If the bundle has no "text" key, getString returns null and the view is left blank.
            text = requireArguments().getString("text")
        }
    }
}
