/*
 * Shows a sortable list of symbols for the long side, with a header row of sort icons, backed by a
 * view model shared across the activity. onCreateView builds the list and wires the header clicks,
 * but rows are only bound once the enter animation ends. Header clicks write a new sorting method
 * into the view model. The target column's icon follows the view model's currentLongSortingMethod,
 * while the other four columns set their own icons inside their click handlers. Row taps reach
 * startDetail or start, which open the next page without tabs.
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
import cmoney.com.boringchan.view.custom.chipstatus.BasicInfoAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.LongPriceVolumeViewModel
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_basic_detail.view.*
import me.yokeyword.fragmentation.SupportFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LongBasicInfoFragment : BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab {
    /**
     * Koin's sharedViewModel scopes this to the activity, so a sorting method or filtered list set
     * here is the same instance any other fragment of that activity sees.
     */
    private val viewModel: LongPriceVolumeViewModel by sharedViewModel()

    /**
     * Recreated for each view in onCreateView and cleared in onDestroyView, so it lives exactly as
     * long as the view.
     */
    private lateinit var disposables: CompositeDisposable

    companion object {
        fun newInstance() = LongBasicInfoFragment().apply {
            // An empty Bundle is set so that arguments is never null for this fragment.
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        disposables = CompositeDisposable()

        return inflater.inflate(R.layout.fragment_basic_detail, container, false).also {
            setViews(it)
            setListener(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // Binding waits for the enter animation to finish; if the view is already gone by then,
        // nothing is observed.
        view?.also { bindData(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        disposables.clear()
    }

    private fun setViews(view: View) {
        view.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The fragment is passed for both interfaces it implements, so the adapter's callbacks
            // end in startDetail and start below.
            adapter = BasicInfoAdapter(this@LongBasicInfoFragment, this@LongBasicInfoFragment, Enums.MainTableMode.LONG)
        }

        // The safe cast means a parent of any other type gets no sync registration and the list
        // scrolls on its own.
        val parent = parentFragment as? ChooseLongMainFragment
        parent?.addViewToSync(view.recyclerView)
    }

    private fun setListener(view: View) {
        val targetImageView = view.target_sort_imageView
        val peRationImageView = view.pe_ratio_sort_imageView
        val monthRevenueImageView = view.month_revenue_sort_imageView
        val accumulatedMonthRevenueImageView = view.accumulated_month_revenue_sort_imageView
        val equityImageView = view.equity_sort_imageView

        val imageViews = listOf(
            targetImageView,
            peRationImageView,
            monthRevenueImageView,
            accumulatedMonthRevenueImageView,
            equityImageView
        )

        // Kept as a lambda rather than a local function so it can be handed straight to forEach.
        val setIconDisabled: (View) -> Unit = { iv ->
            iv.isEnabled = false
        }

        // Highlights the given icon as ascending and disables all the others
        fun setIconAsc(imageView: View) {
            imageView.isEnabled = true
            imageView.isSelected = true
            imageViews.filter { it != imageView }.forEach(setIconDisabled)
        }

        // Highlights the given icon as descending and disables all the others
        fun setIconDesc(imageView: View) {
            imageView.isEnabled = true
            imageView.isSelected = false
            imageViews.filter { it != imageView }.forEach(setIconDisabled)
        }

        // Every icon starts disabled until either the observer or a click enables one.
        imageViews.forEach(setIconDisabled)

        // This observer drives only the target icon. For example, BY_PE_RATIO_DESC on the BASIC
        // sub page falls to else and disables the target icon, leaving the P/E icon as its click
        // handler set it. A method from another sub page first disables all five icons.
        viewModel.currentLongSortingMethod.observe(viewLifecycleOwner, Observer { sortingMethod ->
            if (sortingMethod.subPage != SortingHelper.SubPage.BASIC) {
                imageViews.forEach {
                    setIconDisabled(it)
                }
            }

            when (sortingMethod) {
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    setIconAsc(targetImageView)
                }
                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    setIconDesc(targetImageView)
                }
                else -> setIconDisabled(targetImageView)
            }
        })

        // Toggles between BY_CODE_ASC and BY_TIME_DESC, and any other current method goes to
        // BY_CODE_ASC. The icon is not touched here because the observer above updates it.
        view.basic_target_sort_layout.setOnClickListener {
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

        // The first click coming from any other column selects DESC, and later clicks toggle. For
        // example, from BY_CODE_ASC one click gives BY_PE_RATIO_DESC with this icon enabled but
        // unselected and all others disabled, and a second click gives BY_PE_RATIO_ASC with it
        // selected.
        view.pe_ratio_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_PE_RATIO_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_PE_RATIO_DESC

                    setIconDesc(view.pe_ratio_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_PE_RATIO_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_PE_RATIO_ASC

                    setIconAsc(view.pe_ratio_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_PE_RATIO_DESC
                    setIconDesc(view.pe_ratio_sort_imageView)
                }
            }
        }

        // Same three-way cycle as the P/E column: another method goes to DESC, DESC goes to ASC,
        // and ASC goes to DESC.
        view.month_revenue_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC
                    setIconDesc(view.month_revenue_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC
                    setIconAsc(view.month_revenue_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC
                    setIconDesc(view.month_revenue_sort_imageView)
                }
            }
        }

        // Same cycle again for accumulated monthly revenue, with this icon set directly because
        // the observer never handles it.
        view.accumulated_month_revenue_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC
                    setIconDesc(view.accumulated_month_revenue_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC
                    setIconAsc(view.accumulated_month_revenue_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC
                    setIconDesc(view.accumulated_month_revenue_sort_imageView)
                }
            }
        }

        // Same cycle for equity, with its icon also set directly here.
        view.equity_sort_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_EQUITY_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_EQUITY_DESC
                    setIconDesc(view.equity_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_EQUITY_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_EQUITY_ASC
                    setIconAsc(view.equity_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_EQUITY_DESC
                    setIconDesc(view.equity_sort_imageView)
                }
            }
        }
    }

    private fun bindData(view: View) {
        // Observed on the view lifecycle, so updates stop when the view is destroyed. A null list
        // is ignored and the rows keep their last data.
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer { datas ->
            if (datas != null) {
                // The cast relies on setViews having installed a BasicInfoAdapter. The whole list
                // is replaced and every row is rebound.
                with(view.recyclerView.adapter as BasicInfoAdapter) {
                    this.datas = datas
                    notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * The name parameter is not used; only the code and the collection of targets go to the detail
     * page.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        startWithoutTabs(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Any page the adapter asks to open is pushed the same tab-less way as the detail page.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }
}
