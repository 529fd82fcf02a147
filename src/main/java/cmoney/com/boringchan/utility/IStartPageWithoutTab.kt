package cmoney.com.boringchan.utility

import me.yokeyword.fragmentation.SupportFragment

/**
 * 范例:if(activity is IStartPageWithoutTab){ (activity as IStartPageWithoutTab).start(xx) }
 */
interface IStartPageWithoutTab {
    /**
     * Opens the fragment above the tab container.
     */
    fun start(fragment: SupportFragment)
}
