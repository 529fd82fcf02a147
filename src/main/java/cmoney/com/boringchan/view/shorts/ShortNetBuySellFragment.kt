/*
 * Shows a short-mode net buy/sell list in a RecyclerView, with five column headers that switch the
 * sort order and arrow icons that show it. onCreateView builds the list and wires the header
 * clicks. Rows are bound only later, in onEnterAnimationEnd, from the view model's filtered
 * symbols. A header click writes the view model's sortingMethod and sets its own arrow icon. An
 * observer of currentShortSortingMethod resets the icons when the sort's subPage is not NET_BUY.
 * The view model is shared through Koin, and row taps reach the two start methods at the bottom,
 * which open pages with startWithoutTabs.
 */
package cmoney.com.boringchan.view.shorts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.chipstatus.NetBuySellAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.ShortPriceVolumeViewModel

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ShortNetBuySellFragment : BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the sort method and filtered
     * symbols are the same instance seen by other fragments of that activity asking for this type.
     */
    private val viewModel: ShortPriceVolumeViewModel by sharedViewModel()

    companion object {
        // No parameters are passed; the fragment gets an empty argument Bundle.
        fun newInstance(): ShortNetBuySellFragment {
            val fragment = ShortNetBuySellFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only views, click handlers and the sort-icon observer are set up here; the row data observer
     * is attached in onEnterAnimationEnd, so the list has no rows before the enter animation
     * finishes.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_netbuysell, container, false)
        setViews(rootView)
        setListener(rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * If the view is already gone when the animation ends, view is null and no data observer is
     * attached.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        view?.let {
            bindData(it)
        }
    }

    private fun setViews(rootView: View) {
        // Passes this fragment for both of the adapter's first two arguments; this fragment
        // implements IStartSymbolDetail and IStartPageWithoutTab. The parent is registered for
        // syncing only when it is a ChooseShortMainFragment; with any other parent the as? cast
        // gives null and nothing happens.
        rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this.context,
                    RecyclerView.VERTICAL, false)
            adapter = NetBuySellAdapter(this@ShortNetBuySellFragment, this@ShortNetBuySellFragment,
             Enums.MainTableMode.SHORT)
            ((parentFragment as? ChooseShortMainFragment)?.addViewToSync(rootView.findViewById<RecyclerView>(R.id.recyclerView)))
        }
    }

    private fun setListener(rootView: View) {
        // Icons are compared by reference in the lambdas below, so each entry must be a distinct
        // view; the order matches the header columns.
        val sortImageViews =
            listOf(rootView.findViewById<ImageView>(R.id.target_sort_imageView), //代號
                rootView.findViewById<ImageView>(R.id.trust_near_one_day_sort_imageView), //投信近1日
                rootView.findViewById<ImageView>(R.id.trust_near_ten_day_sort_imageView), //投信近10日
                rootView.findViewById<ImageView>(R.id.foreign_near_one_day_sort_imageView), //外資近1日
                rootView.findViewById<ImageView>(R.id.foreign_near_ten_day_sort_imageView)) //外資近10日

        // A disabled icon is the neutral state for a column that is not sorted; all five start
        // disabled.
        val setIconDisable: (ImageView) -> Unit = { img: ImageView ->
            img.isEnabled = false
        }
        sortImageViews.forEach {
            setIconDisable(it)
        }

        // Ascending is shown as enabled and selected, with every other icon disabled, so at most
        // one arrow is active after any call to this or setIconDesc.
        val setIconAsc: (ImageView) -> Unit = { img: ImageView ->
            img.isEnabled = true
            img.isSelected = true
            sortImageViews.filter { it != img }.forEach {
                setIconDisable(it)
            }
        }

        // Descending is shown as enabled but not selected, for example after the first click on a
        // column.
        val setIconDesc: (ImageView) -> Unit = { img: ImageView ->
            img.isEnabled = true
            img.isSelected = false
            sortImageViews.filter { it != img }.forEach {
               setIconDisable(it)
            }
        }

        // Any sort outside the NET_BUY subPage clears all five icons. Only the code icon is then
        // set from the value: BY_TIME_DESC shows descending, BY_CODE_ASC shows ascending, and
        // anything else disables it. This observer never enables the four column icons; their
        // state comes from the click handlers.
        viewModel.currentShortSortingMethod.observe(viewLifecycleOwner,
            Observer { sortingMethod ->
            if (sortingMethod.subPage != SortingHelper.SubPage.NET_BUY) {
                sortImageViews.forEach {
                    setIconDisable(it)
                }
            }

            val targetImageView = rootView.findViewById<ImageView>(R.id.target_sort_imageView)

            when (sortingMethod) {
                SortingHelper.SortingMethod.BY_TIME_DESC -> { setIconDesc(targetImageView) }
                SortingHelper.SortingMethod.BY_CODE_ASC -> { setIconAsc(targetImageView) }
                else -> { setIconDisable(targetImageView) }
            }
        })

        //代號
        rootView.findViewById<ConstraintLayout>(R.id.netbuy_target_sort_layout).setOnClickListener {
            // The code header alternates between BY_CODE_ASC and BY_TIME_DESC, and any other
            // current sort switches to BY_CODE_ASC. Unlike the column handlers it sets no icon
            // itself; the code icon changes only in the observer above.
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TIME_DESC
                }
                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CODE_ASC
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CODE_ASC
                }
            }
        }

        //投信近1日
        rootView.findViewById<ConstraintLayout>(R.id.trust_near_one_day_sort_layout).setOnClickListener {
            // Every column handler works the same way: coming from any other sort gives DESC, and
            // then each click flips the order. For example, starting from BY_CODE_ASC, one click
            // gives BY_TRUST_NEAR_ONE_DAY_DESC with the icon unselected, and a second click gives
            // BY_TRUST_NEAR_ONE_DAY_ASC with it selected.
            when(viewModel.sortingMethod){
                SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.trust_near_one_day_sort_imageView))
                }
                SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC
                    setIconAsc(rootView.findViewById<ImageView>(R.id.trust_near_one_day_sort_imageView))
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.trust_near_one_day_sort_imageView))
                }
            }
        }

        //投信近10日
        rootView.findViewById<ConstraintLayout>(R.id.trust_near_ten_day_sort_layout).setOnClickListener {
            // Same toggle as the one-day column, using the ten-day trust sort values and icon.
            when(viewModel.sortingMethod){
                SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.trust_near_ten_day_sort_imageView))
                }
                SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC
                    setIconAsc(rootView.findViewById<ImageView>(R.id.trust_near_ten_day_sort_imageView))
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.trust_near_ten_day_sort_imageView))
                }
            }
        }

        //外資近1日
        rootView.findViewById<ConstraintLayout>(R.id.foreign_near_one_day_sort_layout).setOnClickListener {
            // Same toggle again, for the one-day foreign column.
            when(viewModel.sortingMethod){
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.foreign_near_one_day_sort_imageView))
                }
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC
                    setIconAsc(rootView.findViewById<ImageView>(R.id.foreign_near_one_day_sort_imageView))
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.foreign_near_one_day_sort_imageView))
                }
            }
        }

        //外資近10日
        rootView.findViewById<ConstraintLayout>(R.id.foreign_near_ten_day_sort_layout).setOnClickListener {
            // Last column, foreign ten-day: any sort not of this column first becomes
            // BY_FOREIGN_NEAR_TEN_DAY_DESC.
            when(viewModel.sortingMethod){
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.foreign_near_ten_day_sort_imageView))
                }
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC
                    setIconAsc(rootView.findViewById<ImageView>(R.id.foreign_near_ten_day_sort_imageView))
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC
                    setIconDesc(rootView.findViewById<ImageView>(R.id.foreign_near_ten_day_sort_imageView))
                }
            }
        }
    }

    private fun bindData(rootView: View) {
        // Null emissions are skipped. Each list replaces the adapter's datas whole, and
        // notifyDataSetChanged redraws every row. The hard cast requires setViews to have
        // installed a NetBuySellAdapter, otherwise it throws ClassCastException.
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, androidx.lifecycle.Observer { liveFilteredModels ->

            liveFilteredModels?.let {

                rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
                    (this.adapter as NetBuySellAdapter).apply {
                        datas = it
                        notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * The name argument is not used; the detail page gets only the code and the target collection,
     * and opens without tabs.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        startWithoutTabs(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Forwards any page the adapter asks for to startWithoutTabs.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }
}
