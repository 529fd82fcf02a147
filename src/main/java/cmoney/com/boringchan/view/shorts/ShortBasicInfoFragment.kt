/*
 * Shows a vertical list of symbols with basic info in the SHORT table mode, under five sortable
 * column headers. onCreateView builds the list and wires the headers, while data is bound only
 * after the enter animation ends. Each header tap changes the shared view model's sortingMethod.
 * Four of the arrows are set directly by their tap handlers, but the target column's arrow is set
 * only by the observer of currentShortSortingMethod. Row taps open detail pages through
 * startWithoutTabs.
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
import cmoney.com.boringchan.view.custom.chipstatus.BasicInfoAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.ShortPriceVolumeViewModel
import me.yokeyword.fragmentation.SupportFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements both navigation interfaces so that the list adapter can hand navigation requests back
 * to this fragment.
 */
class ShortBasicInfoFragment : BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab {

    companion object {
        /**
         * The arguments Bundle stays empty, because the fragment reads no arguments.
         */
        fun newInstance(): ShortBasicInfoFragment {
            val fragment = ShortBasicInfoFragment()
            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Koin's sharedViewModel gives the activity-scoped instance, so sibling fragments share the
     * same sorting state and filtered symbol list.
     */
    private val viewModel by sharedViewModel<ShortPriceVolumeViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val mainView = inflater.inflate(R.layout.fragment_basic_detail, container, false)

        // setViews runs first, so the RecyclerView already has its adapter when the listeners and
        // observers are attached.
        mainView!!.apply {
            setViews(mainView)
            setListener(mainView)
        }

        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Binding is delayed until the transition finishes, so the list is not filled while the page
     * animates in. The view may already be gone, hence the null check.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        view?.let { view ->
            bindData(view)
        }
    }

    /**
     * Sets up the list and registers it with a ChooseShortMainFragment parent, if there is one, so
     * the parent can keep its scrolling in sync.
     */
    private fun setViews(view: View) {
        view.apply {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            // The fragment fills two of the adapter's parameters. SHORT selects which table layout
            // the adapter renders.
            recyclerView.adapter = BasicInfoAdapter(
                this@ShortBasicInfoFragment,
                this@ShortBasicInfoFragment,
                Enums.MainTableMode.SHORT
            )

            (parentFragment as? ChooseShortMainFragment)?.addViewToSync(findViewById(R.id.recyclerView))
        }
    }

    private fun setListener(view:View){

        // Holds the five header arrows. Enabled marks the active sort column, and selected marks
        // ascending versus descending.
        val arrowImageViewList = listOf<View>(
            view.findViewById<ImageView>(R.id.target_sort_imageView),
            view.findViewById<ImageView>(R.id.pe_ratio_sort_imageView),
            view.findViewById<ImageView>(R.id.month_revenue_sort_imageView),
            view.findViewById<ImageView>(R.id.accumulated_month_revenue_sort_imageView),
            view.findViewById<ImageView>(R.id.equity_sort_imageView)
        )
        val disableView: (View)->Unit= {
            it.isEnabled = false
        }
        // All arrows start disabled until a sort method is observed or a header is tapped.
        arrowImageViewList.forEach {
            disableView(it)
        }
        // Only the arrow of the active sort column stays enabled; selected means ascending
        val setIconAsc: (View)->Unit = {
            it.isEnabled = true
            it.isSelected = true
            arrowImageViewList.forEach { icon->
                if(icon!=it){
                    disableView(icon)
                }
            }
        }
        // Same as setIconAsc but leaves the arrow unselected, which marks descending order.
        val setIconDesc: (View)->Unit = {
            it.isEnabled = true
            it.isSelected = false
            arrowImageViewList.forEach { icon->
                if(icon!=it){
                    disableView(icon)
                }
            }
        }
        // Outside the BASIC sub-page every arrow is cleared. Inside it, this observer decides only
        // the target arrow. For example, BY_PE_RATIO_DESC falls into else, which disables the
        // target arrow and leaves the P/E arrow as its tap handler set it.
        viewModel.currentShortSortingMethod.observe(viewLifecycleOwner, Observer {
            if(it.subPage!= SortingHelper.SubPage.BASIC) {
                arrowImageViewList.forEach { icon ->
                    disableView(icon)
                }
            }
            when(it){
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    setIconAsc(view.findViewById<ImageView>(R.id.target_sort_imageView))
                }
                // The target column alternates between code ascending and time descending; there
                // is no code-descending state.
                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    setIconDesc(view.findViewById<ImageView>(R.id.target_sort_imageView))
                }
                else ->{
                    disableView(view.findViewById(R.id.target_sort_imageView))
                }
            }
        })
        // Cycle: BY_TIME_DESC goes to BY_CODE_ASC, BY_CODE_ASC goes to BY_TIME_DESC, and any other
        // method goes to BY_CODE_ASC. This handler touches no icon; the target arrow changes only
        // through the observer above.
        view.findViewById<ConstraintLayout>(R.id.basic_target_sort_layout).setOnClickListener {

            val currentState = viewModel.sortingMethod

            when (currentState) {
                SortingHelper.SortingMethod.BY_TIME_DESC->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CODE_ASC

                }
                SortingHelper.SortingMethod.BY_CODE_ASC->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TIME_DESC
                }
                else->{

                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CODE_ASC
                }
                
            }
        }

        // Coming from another column, the first tap sorts descending. Later taps alternate
        // ascending and descending, and the arrow is updated right away to match.
        view.findViewById<ConstraintLayout>(R.id.pe_ratio_sort_layout).setOnClickListener {

            val currentState = viewModel.sortingMethod

            when (currentState) {

                SortingHelper.SortingMethod.BY_PE_RATIO_DESC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_PE_RATIO_ASC
                    setIconAsc(view.findViewById<ImageView>(R.id.pe_ratio_sort_imageView))

                }
                SortingHelper.SortingMethod.BY_PE_RATIO_ASC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_PE_RATIO_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.pe_ratio_sort_imageView))
                }
                else->{

                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_PE_RATIO_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.pe_ratio_sort_imageView))
                }

            }
        }

        // Same three-way cycle as the P/E header, using the monthly revenue methods and arrow.
        view.findViewById<ConstraintLayout>(R.id.month_revenue_sort_layout).setOnClickListener {

            val currentState = viewModel.sortingMethod

            when (currentState) {

                SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC
                    setIconAsc(view.findViewById<ImageView>(R.id.month_revenue_sort_imageView))

                }
                SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.month_revenue_sort_imageView))
                }
                else->{

                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.month_revenue_sort_imageView))
                }

            }
        }

        // Same cycle again, for accumulated monthly revenue: from another column it starts
        // descending, then alternates.
        view.findViewById<ConstraintLayout>(R.id.accumulated_month_revenue_sort_layout).setOnClickListener {

            val currentState = viewModel.sortingMethod

            when (currentState) {

                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC

                    setIconAsc(view.findViewById<ImageView>(R.id.accumulated_month_revenue_sort_imageView))


                }
                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.accumulated_month_revenue_sort_imageView))

                }
                else->{

                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.accumulated_month_revenue_sort_imageView))

                }

            }
        }

        // Same cycle for the equity column: from another column it starts descending, then toggles
        // with an immediate arrow update.
        view.findViewById<ConstraintLayout>(R.id.equity_sort_layout).setOnClickListener {

            val currentState = viewModel.sortingMethod

            when (currentState) {

                SortingHelper.SortingMethod.BY_EQUITY_DESC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_EQUITY_ASC

                    setIconAsc(view.findViewById<ImageView>(R.id.equity_sort_imageView))

                }
                SortingHelper.SortingMethod.BY_EQUITY_ASC ->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_EQUITY_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.equity_sort_imageView))

                }
                else->{
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_EQUITY_DESC
                    setIconDesc(view.findViewById<ImageView>(R.id.equity_sort_imageView))

                }

            }
        }

    }

    /**
     * Each non-null emission of the filtered symbols fully replaces the adapter's rows. A null
     * emission is ignored, so the previous rows stay on screen.
     */
    private fun bindData(view: View) {

        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer {

            it?.let {
                view.findViewById<RecyclerView>(R.id.recyclerView).run {
                    (adapter as BasicInfoAdapter).datas = it
                    // A full refresh is used because the whole list object is swapped, with no
                    // per-item change tracking.
                    adapter!!.notifyDataSetChanged()
                }
            }
        })

    }




    /**
     * name is unused. The detail page gets the tapped code plus the whole collection, and opens
     * without the tab bar.
     */
    override fun startDetail(
        code: String,
        name: String?,
        targetCollection: ArrayList<String>
    ) {
        startWithoutTabs(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * General navigation hook, so the adapter can push any SupportFragment without the tab bar.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }
}
