/*
 * Presents a full-screen, three-page image tutorial as a dialog and reports on skip whether every
 * page was seen. A TutorialViewModel tracks the pages that have been read. setView marks page 0
 * after attaching the pager adapter, the page listener marks each newly selected page and swaps
 * the indicator image, and the skip button reads isReadAll before dismissing. Pager positions 0 to
 * 2 must match both the drawable list and the indices the view model expects.
 */
package cmoney.com.boringchan.view.other

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService

import org.koin.androidx.viewmodel.ext.android.getViewModel

class TutorialFragment : DialogFragment() {

    /**
     * Resolved through Koin on first use and scoped to this fragment, so it lives only as long as
     * this dialog does.
     */
    private val viewModel by lazy {
        getViewModel<TutorialViewModel>()
    }

    companion object {
        fun newInstance(): TutorialFragment {
            return TutorialFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, for the full-screen style to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial, container, false)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView has returned, so requireView() in both helpers finds the
        // inflated layout.
        setView()
        setListener()
    }

    private fun setView() {
        val adapter = ImagePagerAdapter().apply {
            // Three entries give three pages. The list is filled before the adapter is attached
            // because getCount reads its size.
            imageResGroup = mutableListOf(
                R.drawable.tutorial_main_01,
                R.drawable.tutorial_main_02,
                R.drawable.tutorial_main_03
            )
        }
        requireView().findViewById<ViewPager>(R.id.tutorial_viewPager)
            .apply {
                this.adapter = adapter
            }
        // ViewPager does not call onPageSelected for the initial page, so it is marked read here.
        viewModel.setListRead(0)


    }

    private fun setListener() {
        requireView().findViewById<ImageButton>(R.id.skip_imageButton)
            .setOnClickListener {
                // If the LiveData holds no value, this counts as not read all.
                val isReadAll = viewModel.isReadAll.value ?: false
                AnalyticService.logFinishTutor(isReadAll)
                // Allowing state loss lets a skip tapped after the host has saved its state still
                // close the dialog, where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        requireView().findViewById<ViewPager>(R.id.tutorial_viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // For example, swiping to page 1 and then page 2 empties the unread set, so a
                    // later skip logs true. Any position above 2 updates nothing.
                    when (position) {
                        0 -> {
                            requireView().findViewById<ImageView>(R.id.indicator_imageView).setImageResource(R.drawable.indicator_01)
                            // The first page is also marked read in setView, because ViewPager does
                            // not call onPageSelected for the initial page.
                            viewModel.setListRead(0)
                        }
                        1 -> {
                            requireView().findViewById<ImageView>(R.id.indicator_imageView).setImageResource(R.drawable.indicator_02)
                            viewModel.setListRead(1)
                        }
                        2 -> {
                            requireView().findViewById<ImageView>(R.id.indicator_imageView).setImageResource(R.drawable.indicator_03)
                            viewModel.setListRead(2)
                        }
                    }
                }
            })
    }

    class ImagePagerAdapter : PagerAdapter() {
        var imageResGroup: List<Int> = arrayListOf()

        /**
         * Each page gets a new ImageView added to the container, and that same view is the key
         * object later passed to isViewFromObject and destroyItem.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context).apply {
                setImageResource(imageResGroup[position])
            }
            container.addView(imageView)
            return imageView
        }

        override fun isViewFromObject(view: View, theObject: Any): Boolean {
            return view == theObject
        }

        override fun getCount(): Int {
            return imageResGroup.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View?)
        }


    }

}
