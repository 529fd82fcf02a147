/*
 * Hosts two child editors in one container, one for the stocks inside a group and one for the
 * groups themselves, and switches between them as the tab layout changes. On first creation it
 * builds both children and loads them together, with only the first one shown. When the stock
 * editor already exists among the child fragments, it reuses the existing children instead of
 * adding a second pair. The tab listener logs an analytics event and shows the child whose array
 * index equals the tab position, so the array order must match the tab order.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.view.BaseFragment

import com.google.android.material.tabs.TabLayout

import me.yokeyword.fragmentation.SupportFragment

class GroupStockEditorMainFragment : BaseFragment() {

    /**
     * Slot 0 holds the stock editor and slot 1 the group editor; tab positions index straight into
     * this array.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)

    companion object {
        fun newInstance(): GroupStockEditorMainFragment {
            return GroupStockEditorMainFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_group_stock_editor_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Checking for an existing child first keeps a restored fragment from loading a duplicate
        // pair of root fragments on top of the ones already attached.
        val fragment = findChildFragment(GroupStockEditorStockFragment::class.java)
        if (fragment == null) {
            mFragments[0] = GroupStockEditorStockFragment.newInstance()
            mFragments[1] = GroupStockEditorGroupFragment.newInstance()

            // The show position 0 makes the stock editor visible at first; the group editor is
            // loaded but hidden.
            loadMultipleRootFragment(
                R.id.fl_container, 0,
                mFragments[0],
                mFragments[1]
            )
        } else {
            mFragments[0] = fragment
            mFragments[1] = findChildFragment(GroupStockEditorGroupFragment::class.java)
        }
        // Listeners are attached only after both slots are filled, because the tab callback reads
        // mFragments.
        setListener()
    }

    private fun setListener() {
        requireView().findViewById<ImageView>(R.id.imgBtn_back).setOnClickListener {
            pop()
        }

        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Tab positions other than 0 and 1 are ignored.
                    when (it.position) {
                        0 -> {
                            //自選股
                            AnalyticService.editGroupStock(AnalyticService.CustomGroupEditEnum.EDIT_CUSTOM_STOCK)
                            showHideFragment(mFragments[0])
                        }
                        1 -> {
                            //自選股群組
                            AnalyticService.editGroupStock(AnalyticService.CustomGroupEditEnum.EDIT_CUSTOM_GROUP)
                            showHideFragment(mFragments[1])
                        }
                    }
                }
            }

        })
    }
}
