/*
 * Shows the chip columns for the short picks and turns taps on six column headers into sort
 * methods on a view model shared with the activity. Views and click handlers are set up as the
 * view is created. The symbol list is observed only after the enter animation ends, and the
 * adapter is handed each new filtered list whole. The target header icon follows the observed sort
 * method, while each day header sets its own icon in its click handler. Opening a symbol or a sub
 * page goes through startWithoutTabs.
 */
package cmoney.com.boringchan.view.shorts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper.SortingMethod
import cmoney.com.boringchan.utils.SortingHelper.SubPage
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.chipstatus.ChipFocusAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.ShortPriceVolumeViewModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_chip_focus.view.*

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Shows the chip columns of the short table, the short twin of LongChipFocusFragment. The sort
 * state and filtered symbols come from a view model shared with the activity, so the sibling pages
 * read and write the same values.
 */
class ShortChipFocusFragment : BaseFragment(), IStartSymbolDetail ,
    IStartPageWithoutTab {

    /**
     * Scoped to the activity rather than to this fragment, so the sorting method survives
     * switching between sibling fragments and is seen by all of them.
     */
    private val viewModel: ShortPriceVolumeViewModel by sharedViewModel()

    companion object {
        // The arguments bundle is empty because the page takes no parameters.
        fun newInstance(): ShortChipFocusFragment {
            val args = Bundle()
            val fragment = ShortChipFocusFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Layout, adapter and listeners are set here, and data arrive later from
        // onEnterAnimationEnd.
        val view = inflater.inflate(R.layout.fragment_chip_focus, container, false)

        setViews(view)
        setListener(view)

        return view
    }

    /**
     * The data observer is attached only after the enter animation ends, so the list is first
     * filled once the transition is done. view can be null if the view was already torn down.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        // super runs first, then the list observer is bound. A LiveData observer delivers the
        // latest list at once if one is already there.
        super.onEnterAnimationEnd(savedInstanceState)
        view?.let {
            bindData(it)
        }
    }

    /**
     * Builds a vertical list with the fragment as both callbacks of the adapter, then hands the
     * list to the parent's addViewToSync. With any other kind of parent, the safe cast gives null
     * and nothing is registered.
     */
    private fun setViews(view: View){
        // Fixed size tells the list that its own bounds don't change with the adapter's contents.
        view.recyclerView.setHasFixedSize(true)
        view.recyclerView.layoutManager = LinearLayoutManager(view.recyclerView.context, RecyclerView.VERTICAL, false)
        // The fragment is passed twice, once for opening symbol detail and once for starting pages
        // without tabs.
        view.recyclerView.adapter = ChipFocusAdapter(this@ShortChipFocusFragment, this@ShortChipFocusFragment, Enums.MainTableMode.SHORT)

        (parentFragment as? ChooseShortMainFragment)?.addViewToSync(
            view.recyclerView
        )
    }

    /**
     * Target clicks rely on the observer for their icon, while day clicks set their icon
     * themselves. Both paths must keep using setAscIcon and setDescIcon so that only one header is
     * left enabled.
     */
    private fun setListener(view: View){
        // The list only defines which six icons are switched off together, so its order doesn't
        // matter to the helpers.
        val sortImageViewList = listOf(
            view.target_sort_imageView,
            view.chip_near_one_day_sort_imageView,
            view.chip_near_five_day_sort_imageView,
            view.chip_near_ten_day_sort_imageView,
            view.chip_near_twenty_day_sort_imageView,
            view.chip_near_sixty_day_sort_imageView
        )

        // Every icon starts disabled, and only the active sort header is enabled later.
        sortImageViewList.forEach {
            it.isEnabled = false
        }

        // Enables and selects the tapped header's icon and disables the other five, so at most one
        // header shows a sort direction at a time. isSelected true stands for ascending here.
        val setAscIcon: (icon: View)->Unit = {
            it.isEnabled = true
            it.isSelected = true
            sortImageViewList.filter { it1 -> it1 != it }.forEach { it2 -> it2.isEnabled = false }
        }

        // Same as setAscIcon, but isSelected false stands for descending.
        val setDescIcon: (icon: View)->Unit = {
            it.isEnabled = true
            it.isSelected = false
            sortImageViewList.filter { it1 -> it1 != it }.forEach { it2 -> it2.isEnabled = false }
        }

        // Only the target column is driven from this observed value. The day-column icons are set
        // directly in their click handlers, so a change made elsewhere reaches them only through
        // the subPage check below.
        viewModel.currentShortSortingMethod.observe(viewLifecycleOwner, Observer {
            // When the active sort belongs to a different sub page, every icon on this page is
            // cleared so no header here looks active.
            if(it.subPage != SubPage.CHIP)
                // Only the enabled flags are cleared; the icons' selected state is left as it was.
                sortImageViewList.forEach {it2 -> it2.isEnabled = false }

            // Runs after the clearing, so for target sorts the target icon is switched back on.
            when(it){
                SortingMethod.BY_TIME_DESC -> {
                    // Time descending shows the target icon unselected, and code ascending shows
                    // it selected.
                    setDescIcon(view.target_sort_imageView)
                }
                SortingMethod.BY_CODE_ASC -> {
                    setAscIcon(view.target_sort_imageView)
                }
                else -> {
                    // Any day-column sort lands here: the target icon is switched off, and the day
                    // icons keep whatever their click handlers set.
                    view.target_sort_imageView.isEnabled = false
                }
            }
        })

        view.chip_target_sort_layout.setOnClickListener {
            // Toggles between code ascending and time descending. Coming from any other sort, such
            // as a day column, the first tap gives code ascending.
            viewModel.sortingMethod = when(viewModel.sortingMethod){
                // Only the value changes here. The target icon is updated by the observer above,
                // not by this click.
                SortingMethod.BY_CODE_ASC -> SortingMethod.BY_TIME_DESC
                SortingMethod.BY_TIME_DESC -> SortingMethod.BY_CODE_ASC
                else -> SortingMethod.BY_CODE_ASC
            }
        }

        // Each day column follows the same cycle. A first tap gives descending, and later taps
        // flip between descending and ascending. The icon is updated right away, without waiting
        // for the observer.
        view.chip_near_one_day_sort_layout.setOnClickListener {
            // Example: from BY_CODE_ASC, the first tap gives one-day descending with its icon
            // enabled and unselected, and a second tap gives one-day ascending and selects the
            // icon.
            when(viewModel.sortingMethod){
                SortingMethod.BY_CHIP_NEAR_ONE_DAY_ASC -> {
                    viewModel.sortingMethod = SortingMethod.BY_CHIP_NEAR_ONE_DAY_DESC
                    // setDescIcon also disables the other five icons, the target icon among them.
                    setDescIcon(view.chip_near_one_day_sort_imageView)
                }
                SortingMethod.BY_CHIP_NEAR_ONE_DAY_DESC-> {
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_ONE_DAY_ASC
                    setAscIcon(view.chip_near_one_day_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_ONE_DAY_DESC
                    setDescIcon(view.chip_near_one_day_sort_imageView)
                }
            }
        }

        view.chip_near_five_day_sort_layout.setOnClickListener {
            // Same cycle as the one-day header, using the five-day sort values.
            when(viewModel.sortingMethod){
                SortingMethod.BY_CHIP_NEAR_FIVE_DAY_ASC -> {
                    viewModel.sortingMethod = SortingMethod.BY_CHIP_NEAR_FIVE_DAY_DESC
                    setDescIcon(view.chip_near_five_day_sort_imageView)
                }
                SortingMethod.BY_CHIP_NEAR_FIVE_DAY_DESC-> {
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_FIVE_DAY_ASC
                    setAscIcon(view.chip_near_five_day_sort_imageView)
                }
                else ->{
                    // From any sort other than a five-day one, including a target sort, the first
                    // tap is descending.
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_FIVE_DAY_DESC
                    setDescIcon(view.chip_near_five_day_sort_imageView)
                }
            }
        }

        view.chip_near_ten_day_sort_layout.setOnClickListener {
            // Ten-day header, following the same descending-first cycle.
            when(viewModel.sortingMethod){
                SortingMethod.BY_CHIP_NEAR_TEN_DAY_ASC -> {
                    viewModel.sortingMethod = SortingMethod.BY_CHIP_NEAR_TEN_DAY_DESC
                    setDescIcon(view.chip_near_ten_day_sort_imageView)
                }
                SortingMethod.BY_CHIP_NEAR_TEN_DAY_DESC-> {
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_TEN_DAY_ASC
                    setAscIcon(view.chip_near_ten_day_sort_imageView)
                }
                else ->{
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_TEN_DAY_DESC
                    setDescIcon(view.chip_near_ten_day_sort_imageView)
                }
            }
        }

        view.chip_near_twenty_day_sort_layout.setOnClickListener {
            // Twenty-day header, following the same descending-first cycle.
            when(viewModel.sortingMethod){
                SortingMethod.BY_CHIP_NEAR_TWENTY_DAY_ASC -> {
                    viewModel.sortingMethod = SortingMethod.BY_CHIP_NEAR_TWENTY_DAY_DESC
                    setDescIcon(view.chip_near_twenty_day_sort_imageView)
                }
                SortingMethod.BY_CHIP_NEAR_TWENTY_DAY_DESC-> {
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_TWENTY_DAY_ASC
                    setAscIcon(view.chip_near_twenty_day_sort_imageView)
                }
                else ->{
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_TWENTY_DAY_DESC
                    setDescIcon(view.chip_near_twenty_day_sort_imageView)
                }
            }
        }

        view.chip_near_sixty_day_sort_layout.setOnClickListener {
            // Sixty-day header, following the same descending-first cycle.
            when(viewModel.sortingMethod){
                SortingMethod.BY_CHIP_NEAR_SIXTY_DAY_ASC -> {
                    viewModel.sortingMethod = SortingMethod.BY_CHIP_NEAR_SIXTY_DAY_DESC
                    setDescIcon(view.chip_near_sixty_day_sort_imageView)
                }
                SortingMethod.BY_CHIP_NEAR_SIXTY_DAY_DESC-> {
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_SIXTY_DAY_ASC
                    setAscIcon(view.chip_near_sixty_day_sort_imageView)
                }
                else ->{
                    viewModel.sortingMethod =  SortingMethod.BY_CHIP_NEAR_SIXTY_DAY_DESC
                    setDescIcon(view.chip_near_sixty_day_sort_imageView)
                }
            }
        }
    }

    private fun bindData(view: View) {
        // Null lists are skipped, leaving the previous rows shown.
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer {symbols ->
            if(symbols != null){
                // The cast holds because setViews always installs a ChipFocusAdapter before this
                // runs.
                val adapter = view.recyclerView.adapter as ChipFocusAdapter
                adapter.apply {
                    datas = symbols
                    // The whole list is redrawn, because the adapter is handed a full new list
                    // with no diff.
                    notifyDataSetChanged()
                }
            }
        })
    }

    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        // Only the code and the symbol collection are passed to the detail page.
        startWithoutTabs(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    override fun start(fragment: SupportFragment){
        // Pages opened from the adapter also go through startWithoutTabs.
        startWithoutTabs(fragment)
    }

}
