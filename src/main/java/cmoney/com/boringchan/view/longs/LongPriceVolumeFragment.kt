/*
 * Shows long-side symbols in a vertical list with price and volume columns, and sorts them when a
 * column header is tapped. The sort method lives in a shared view model. Header click handlers
 * move it through ascending and descending states and set the header icons. An observer on the
 * view model's current sort method resets the icons and drives the target header's icon. The data
 * observer is attached only after the enter animation ends, and it resets the adapter only when
 * the incoming symbol list differs from the one it already holds.
 */
package cmoney.com.boringchan.view.longs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.utility.compareTwoObjectCollectSame
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.PriceVolumeAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.LongPriceVolumeViewModel

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_price_volume.view.*

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LongPriceVolumeFragment : BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab, SortingHelper.ISortingRefresh {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments in the same
     * activity see the same sort method and symbol list.
     */
    private val viewModel: LongPriceVolumeViewModel by sharedViewModel()
    /**
     * Created fresh in each onCreateView and cleared in onDestroyView; being lateinit, it throws
     * if touched before the first onCreateView.
     */
    private lateinit var disposables: CompositeDisposable

    override val currentSortingMethod: SortingHelper.SortingMethod
        get() = viewModel.sortingMethod

    /**
     * Assigns the current method back through the view model's setter, so whatever that setter
     * does runs again without changing the method.
     */
    override fun refresh() {
        viewModel.sortingMethod = viewModel.sortingMethod
    }

    companion object {
        /**
         * The arguments bundle stays empty; the fragment reads all its state from the shared view
         * model.
         */
        fun newInstance(): LongPriceVolumeFragment {
            val args = Bundle()

            val fragment = LongPriceVolumeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        disposables = CompositeDisposable()

        val view = inflater.inflate(R.layout.fragment_price_volume, container, false)

        setViews(view)
        setListener(view)

        return view
    }

    /**
     * Observing data is delayed until the Fragmentation enter animation ends, so list updates do
     * not run while the page is still sliding in.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        bindData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the held subscriptions but leaves the container usable; a new one is
        // built anyway on the next onCreateView.
        disposables.clear()
    }

    private fun setViews(view: View) {
        view.recyclerView.setHasFixedSize(true)
        view.recyclerView.layoutManager = LinearLayoutManager(view.recyclerView.context, RecyclerView.VERTICAL, false)
        // The fragment itself serves as the detail starter, the page starter and the sort-refresh
        // callback for the adapter's rows.
        view.recyclerView.adapter = PriceVolumeAdapter(mode = Enums.MainTableMode.LONG, iStartDetail = this@LongPriceVolumeFragment,
        iStartNewPage = this, iSortingRefresh = this)

        // Only a ChooseLongMainFragment parent receives the list for syncing; under any other
        // parent the list scrolls alone.
        val parent = parentFragment
        if (parent is ChooseLongMainFragment) {
            parent.addViewToSync(view.recyclerView)
        }
    }

    private fun setListener(view: View) {
        val list = listOf(
            view.target_sort_imageView,
            view.single_volume_sort_imageView,
            view.updown_ratio_sort_imageView,
            view.close_price_sort_imageView,
            view.total_volume_sort_imageView
        )
        val disable : (View) -> Unit = { icon: View ->
            icon.isEnabled = false
        }
        // Every sort icon starts disabled until a sort method or a click enables one.
        list.forEach(disable)
        // Enabled and selected marks ascending; enabled and unselected marks descending; disabled
        // marks an unsorted column. Only one icon stays enabled at a time.
        val setIconAsc : (View) -> Unit = { icon: View ->
            icon.isEnabled = true
            icon.isSelected = true
            list.filter { it != icon }.forEach(disable)
        }
        val setIconDesc : (View) -> Unit = { icon: View ->
            icon.isEnabled = true
            icon.isSelected = false
            list.filter { it != icon }.forEach(disable)
        }

       // Bound to viewLifecycleOwner, so the observer is removed when this view is destroyed and
       // is not stacked again on recreation.
       viewModel.currentLongSortingMethod.observe(viewLifecycleOwner, Observer { sortingMethod ->

            if (sortingMethod.subPage != SortingHelper.SubPage.PRICE) {
                // A method from another sub-page disables all icons, so no header looks active
                // while another page owns the sort.
                list.forEach(disable)
            }

            // Only the target header is driven here. For any other method this branch disables
            // just the target icon and leaves the icon set by that column's click handler alone.
            when (sortingMethod) {
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    view.target_sort_imageView.let(setIconAsc)
                }

                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    view.target_sort_imageView.let(setIconDesc)
                }


                else -> {
                    view.target_sort_imageView.let(disable)
                }
            }
        })

        // Toggles BY_CODE_ASC and BY_TIME_DESC, and any other method falls back to BY_CODE_ASC.
        // Unlike the other headers, its icon is updated by the observer above rather than here.
        view.price_volume_target_layout.setOnClickListener {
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

        // The first tap while another column is sorted gives descending. After that, taps
        // alternate: DESC to ASC to DESC.
        view.updown_ratio_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_LONG_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_LONG_DESC
                    view.updown_ratio_sort_imageView.let(setIconDesc)
                }
                SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_LONG_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_LONG_ASC
                    view.updown_ratio_sort_imageView.let(setIconAsc)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_LONG_DESC
                    view.updown_ratio_sort_imageView.let(setIconDesc)
                }
            }
        }

        // Same cycle as the up/down ratio header: a first tap gives descending, then taps
        // alternate.
        view.single_volume_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_SINGLE_VOLUME_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_SINGLE_VOLUME_DESC
                    view.single_volume_sort_imageView.let(setIconDesc)
                }
                SortingHelper.SortingMethod.BY_SINGLE_VOLUME_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_SINGLE_VOLUME_ASC
                    view.single_volume_sort_imageView.let(setIconAsc)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_SINGLE_VOLUME_DESC
                    view.single_volume_sort_imageView.let(setIconDesc)
                }
            }
        }

        // Same cycle for close price: a first tap gives descending, then taps alternate.
        view.close_price_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_CLOSE_PRICE_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC
                    view.close_price_sort_imageView.let(setIconDesc)
                }
                SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CLOSE_PRICE_ASC
                    view.close_price_sort_imageView.let(setIconAsc)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC
                    view.close_price_sort_imageView.let(setIconDesc)
                }
            }
        }

        // Same cycle for total volume: from any other method a first tap gives DESC, then ASC,
        // then DESC.
        view.total_volume_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_TOTAL_VOLUME_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TOTAL_VOLUME_ASC
                    view.total_volume_sort_imageView.let(setIconAsc)
                }
                SortingHelper.SortingMethod.BY_TOTAL_VOLUME_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TOTAL_VOLUME_DESC
                    view.total_volume_sort_imageView.let(setIconDesc)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TOTAL_VOLUME_DESC
                    view.total_volume_sort_imageView.let(setIconDesc)
                }
            }
        }

        // Swallows clicks so they don't reach the list below the mask
        view.trial_mask.setOnClickListener {  }
    }

    private fun bindData() {
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer { symbols ->
            val adapter = requireView().recyclerView.adapter as PriceVolumeAdapter
            // When compareTwoObjectCollectSame reports the same contents, the full
            // notifyDataSetChanged is skipped, so repeated emissions of an identical list do not
            // redraw every row.
            val shouldRefresh = !compareTwoObjectCollectSame(adapter.datas, symbols)
            if (shouldRefresh) {
                adapter.datas = symbols
                adapter.notifyDataSetChanged()
            }
        })
    }

    /*
        StartSymbolDetail
    */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        // The name argument is not used; the detail page gets the code and the symbol collection
        // so it can page through those symbols.
        val fragment = StockDetailMainFragment.newInstance(code, targetCollection)
        startWithoutTabs(fragment)
    }

    /**
     * Every page opened from the adapter is shown without the tab bar.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }
}
