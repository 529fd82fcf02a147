/*
 * SupportFragment whose content is a single centred 32 sp TextView reading "5"; created through
 * newInstance with an empty argument bundle, it builds a fresh view in code each time onCreateView
 * runs and keeps no state.
 */
package cmoney.com.boringchan.test

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import me.yokeyword.fragmentation.SupportFragment

class Test5Fragment: SupportFragment() {
    companion object {
        fun newInstance() =
                Test5Fragment().apply {
                    arguments = Bundle()
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 32f
            text = "5"
        }
    }
}
