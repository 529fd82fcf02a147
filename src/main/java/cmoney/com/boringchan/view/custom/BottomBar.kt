/*
 * Tabs are numbered in the order they are added. Each tab's click handler does the whole selection
 * change: it deselects the previous tab, selects the clicked one, stores the new position and then
 * calls the listener. Setting currentItem goes through the same handler through performClick.
 * selectedPosition is the bar's only selection state, and each tab shows its own selected look.
 */
package cmoney.com.boringchan.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of [BottomBarTab]s sharing the width equally. One tab is selected at a time (the first
 * one added, until another is clicked or set through [currentItem]); the listener hears of every
 * change and of a click on the tab already selected.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)

        fun onTabUnselected(position: Int)

        fun onTabReselected(position: Int)
    }

    private val tabs = arrayListOf<BottomBarTab>()

    private var listener: OnTabSelectedListener? = null

    /**
     * The selected tab's position. Setting it selects that tab as a click would, listener included.
     */
    var currentItem: Int
        get() = selectedPosition
        set(value) {
            // A position outside 0 until the tab count throws IndexOutOfBoundsException from the
            // list lookup.
            getItem(value).performClick()
        }

    private var selectedPosition = 0

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        // The position is the list size before the add, so tabs are numbered 0, 1, 2 in the order
        // they are added.
        tab.tabPosition = tabs.size
        tab.setOnClickListener {
            val position = tab.tabPosition
            if (position == selectedPosition) {
                listener?.onTabReselected(position)
            } else {
                val prePosition = selectedPosition
                tabs[prePosition].isSelected = false
                tab.isSelected = true
                selectedPosition = position
                // onTabSelected is called with the new and old positions, then onTabUnselected
                // with the old one. For example, going from tab 0 to tab 2 calls onTabSelected(2,
                // 0), then onTabUnselected(0).
                listener?.onTabSelected(position, prePosition)
                listener?.onTabUnselected(prePosition)
            }
        }
        // Only the tab at selectedPosition, which is 0 unless it was changed earlier, starts
        // selected. No listener call is made for this initial state.
        tab.isSelected = tab.tabPosition == selectedPosition
        tabs.add(tab)
        // A width of 0 with weight 1 splits the bar's width equally among the tabs.
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        listener = onTabSelectedListener
    }

    fun getItem(position: Int): BottomBarTab = tabs[position]
}
