/*
 * Hosts LiveTabFragment and VideoTabFragment in one container and switches between them with a
 * radio group. On first creation both are loaded together with the first one shown. After
 * recreation, the existing child fragments are looked up instead, so no duplicates are added. The
 * radio listener then shows one child and hides the other.
 */
package cmoney.com.boringchan.view.more.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import me.yokeyword.fragmentation.SupportFragment

class MediaMainFragment : BaseFragment() {

    companion object {
        fun newInstance(): MediaMainFragment {
            return MediaMainFragment()
        }
    }

    /**
     * Index 0 holds the live tab and index 1 the video tab, the order the radio handler relies on.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Finding a LiveTabFragment means the children were restored with this fragment, so
        // VideoTabFragment is looked up as well rather than created.
        var fragment = findChildFragment(LiveTabFragment::class.java)
        if (fragment == null) {
            mFragments[0] = LiveTabFragment.newInstance()
            mFragments[1] = VideoTabFragment.newInstance()
            loadMultipleRootFragment(R.id.container_fragment, 0, mFragments[0], mFragments[1])
        } else {
            mFragments[0] = fragment
            mFragments[1] = findChildFragment(VideoTabFragment::class.java)
        }
        setListener()
    }

    private fun setListener() {
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }
        requireView().findViewById<RadioGroup>(R.id.title_radioGroup).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, i: Int) {
                // given_radioButton shows index 0 and price_radioButton index 1. Any other checked
                // id leaves the visible tab unchanged.
                when (i) {
                    R.id.given_radioButton -> {
                        showHideFragment(mFragments[0])
                    }
                    R.id.price_radioButton -> {
                        showHideFragment(mFragments[1])
                    }
                }
            }

        })
    }
}
