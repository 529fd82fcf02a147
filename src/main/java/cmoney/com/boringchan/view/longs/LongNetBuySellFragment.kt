/*
 * Shows symbols as a vertical list with net buy/sell columns in long-table mode and lets the user
 * re-sort them by tapping column headers. onCreateView builds the RecyclerView with a
 * NetBuySellAdapter, registers the list with a parent ChooseLongMainFragment for scroll sync, and
 * wires the header clicks, which write the sort into the view model. The view model is obtained
 * with sharedViewModel, so sort state and the filtered symbol list are shared with other fragments
 * of the same activity. The target column's icon follows the currentLongSortingMethod observer,
 * while the other four columns set their icons directly in their click handlers. Data reaches the
 * adapter only once the enter animation has finished.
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
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.chipstatus.NetBuySellAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.LongPriceVolumeViewModel
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_netbuysell.view.*
import me.yokeyword.fragmentation.SupportFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LongNetBuySellFragment : BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab {
    /**
     * Created in onCreateView and cleared in onDestroyView, so onCreateView must run before
     * onDestroyView touches it.
     */
    private lateinit var disposables: CompositeDisposable
    private val viewModel: LongPriceVolumeViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        disposables = CompositeDisposable()
        return inflater.inflate(R.layout.fragment_netbuysell, container, false).also {
            setViews(it)
            setListener(it)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }


    /**
     * The list observer is attached here rather than in onCreateView, so rows appear only after
     * the transition. If the view is already gone, nothing is bound.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        view?.apply {
            bindData(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes whatever was added but leaves the container usable.
        disposables.clear()
    }

    private fun setViews(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The fragment is passed as the first two arguments, and LONG selects the adapter's
            // table mode.
            adapter =
                NetBuySellAdapter(this@LongNetBuySellFragment, this@LongNetBuySellFragment, Enums.MainTableMode.LONG)
        }
        ((parentFragment as? ChooseLongMainFragment)?.apply {
            addViewToSync(view.recyclerView)
        })
    }

    private fun setListener(view: View) {
        val views = listOf<View>(
            view.target_sort_imageView, view.trust_near_one_day_sort_imageView,
            view.trust_near_ten_day_sort_imageView, view.foreign_near_one_day_sort_imageView,
            view.foreign_near_ten_day_sort_imageView
        )
        // No icon looks active until a sort is observed or a header is tapped.
        views.forEach { it.isEnabled = false }

        // Ascending means enabled and selected. Every other icon is disabled, so at most one
        // column shows a sort direction.
        val setIconAsc = { target: View ->
            target.isEnabled = true
            target.isSelected = true
            views.filter {
                it != target
            }.forEach {
                it.isEnabled = false
            }
        }
        // Descending means enabled but not selected. The other icons are again disabled.
        val setIconDesc = { target: View ->
            target.isEnabled = true
            target.isSelected = false
            views.filter {
                it != target
            }.forEach {
                it.isEnabled = false
            }
        }

        viewModel.currentLongSortingMethod.observe(viewLifecycleOwner, Observer {
            // A sort belonging to another sub page leaves every icon here disabled
            if (it.subPage != SortingHelper.SubPage.NET_BUY) {
                views.forEach { itt ->
                    itt.isEnabled = false
                }
            }
            // Only the target column is mapped here. BY_TIME_DESC shows it descending, BY_CODE_ASC
            // shows it ascending, and any other method disables it.
            when (it) {
                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    setIconDesc(view.target_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    setIconAsc(view.target_sort_imageView)
                }
                else -> {
                    view.target_sort_imageView.isEnabled = false
                }
            }
        })
        // Toggles between BY_CODE_ASC and BY_TIME_DESC, and a sort from any other column starts at
        // BY_TIME_DESC. No icon is set here, unlike the other headers; the target icon is left to
        // the observer above.
        view.netbuy_target_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TIME_DESC
                }
                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CODE_ASC
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TIME_DESC
                }
            }
        }
        // Three-way cycle. From any other column's sort, a tap gives ONE_DAY_DESC, the next tap
        // gives ASC, and the one after returns to DESC. Each tap also sets the icon directly.
        view.trust_near_one_day_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC
                    setIconDesc(view.trust_near_one_day_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC
                    setIconAsc(view.trust_near_one_day_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC
                    setIconDesc(view.trust_near_one_day_sort_imageView)

                }
            }
        }
        // Same cycle as the one-day trust header. The first tap from elsewhere gives TEN_DAY_DESC,
        // then it alternates with ASC.
        view.trust_near_ten_day_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC
                    setIconDesc(view.trust_near_ten_day_sort_imageView)

                }
                SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC
                    setIconAsc(view.trust_near_ten_day_sort_imageView)

                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC
                    setIconDesc(view.trust_near_ten_day_sort_imageView)

                }
            }
        }
        // Same cycle for the foreign one-day column, starting at DESC.
        view.foreign_near_one_day_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC -> {
                    viewModel.sortingMethod =
                        SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC
                    setIconDesc(view.foreign_near_one_day_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC
                    setIconAsc(view.foreign_near_one_day_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod =
                        SortingHelper.SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC
                    setIconDesc(view.foreign_near_one_day_sort_imageView)
                }
            }
        }
        // Same cycle for the foreign ten-day column, starting at DESC.
        view.foreign_near_ten_day_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC -> {
                    viewModel.sortingMethod =
                        SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC
                    setIconDesc(view.foreign_near_ten_day_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC
                    setIconAsc(view.foreign_near_ten_day_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod =
                        SortingHelper.SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC
                    setIconDesc(view.foreign_near_ten_day_sort_imageView)
                }
            }
        }
    }


    private fun bindData(view: View) {
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer {
            // A null emission is ignored and the adapter keeps its previous rows.
            it?.also {
                (view.recyclerView.adapter as NetBuySellAdapter).apply {
                    datas = it
                    notifyDataSetChanged()
                }
            }
        })


    }


    /**
     * name is not used. The detail page gets the code plus the collection of targets and opens
     * without tabs.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        startWithoutTabs(
            StockDetailMainFragment.newInstance(code, targetCollection)
        )
    }


    /**
     * Any SupportFragment handed in is likewise opened through startWithoutTabs.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }

    companion object {
        fun newInstance(): LongNetBuySellFragment {
            return LongNetBuySellFragment().apply {
                // An empty Bundle is set, so arguments is non-null from the start.
                this.arguments = Bundle()
            }
        }
    }
}
