/*
 * Shows the net buy/sell table for a custom stock group and lets the user choose the column that
 * sorts it. The fragment never sorts anything itself. A header tap sends a new SortingMethod to a
 * view model shared with other screens, and an observer on that view model's LiveData redraws the
 * five sort icons, so the icons follow the view model's value rather than the tap. onCreateView
 * inflates the layout and sets its fixed views, then onActivityCreated attaches the click
 * listeners and the observer. Tapping the empty-group label opens stock search, and both interface
 * methods open their pages through startWithoutTabs.
 */
package cmoney.com.boringchan.view.group_stocks

import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper.SortingMethod
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity
import io.reactivex.disposables.CompositeDisposable
import me.yokeyword.fragmentation.SupportFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Both interfaces are answered the same way: the new page is pushed with startWithoutTabs.
 */
class GroupStockNetBuySellFragment : BaseFragment(),
    IStartSymbolDetail,
    IStartPageWithoutTab {

    companion object {
        fun newInstance() = GroupStockNetBuySellFragment()
    }

    /**
     * A new instance is made in every onCreateView and cleared in onDestroyView, so its lifetime
     * matches one view rather than the whole fragment.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * sharedViewModel resolves the view model through Koin with the hosting activity as owner, so
     * the sort choice is shared with other fragments of that activity.
     */
    private val parentViewModel: GroupStockMainViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This must be assigned before onDestroyView runs, because the lateinit field throws if it
        // is read before assignment.
        disposables = CompositeDisposable()
        val view = inflater.inflate(R.layout.fragment_netbuysell, container, false)
        setViews(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view is present at this point because onCreateView has already returned it. If it
        // were null, no listeners or observer would be attached.
        view?.let { setListener(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing, rather than disposing, leaves the container usable, although the next
        // onCreateView replaces it anyway.
        disposables.clear()
    }

    /**
     * Sets the fixed parts of the header once, before any sort state arrives.
     */
    private fun setViews(view: View) {
        view.findViewById<TextView>(R.id.tv_title_status).apply {
            text = getString(R.string.monitor_status)
        }

        // The plain target sort icon is hidden and the custom-group one is shown in its place.
        // Only the custom-group icon is in the list the observer updates.
        view.findViewById<ImageView>(R.id.target_sort_imageView).visibility = View.GONE
        view.findViewById<ImageView>(R.id.target_sort_custom_group_imageView).visibility = View.VISIBLE

    }

    private fun setListener(view: View) {
        // The five column icons, in header order. Every setIconView call gets the whole list along
        // with the icon of the active column.
        val sortImageList = listOf(
            view.findViewById<ImageView>(R.id.target_sort_custom_group_imageView),
            view.findViewById<ImageView>(R.id.trust_near_one_day_sort_imageView),
            view.findViewById<ImageView>(R.id.trust_near_ten_day_sort_imageView),
            view.findViewById<ImageView>(R.id.foreign_near_one_day_sort_imageView),
            view.findViewById<ImageView>(R.id.foreign_near_ten_day_sort_imageView)
        )

        // Used when the current method belongs to none of this screen's columns, so no icon looks
        // active.
        val disableImage: (View) -> Unit = {
            it.isEnabled = false
        }

        //新增自訂群控股票
        view.findViewById<View>(R.id.label_group_empty).setOnClickListener {
            val ctx = requireContext()
            // Only open the search page when the member is signed in
            val guid = UserService.instance.guid ?: return@setOnClickListener
            val token = UserService.instance.authToken ?: return@setOnClickListener
            // The member's guid and auth token go into the request parameters that the search page
            // receives.
            val apiParam: ApiParam = MemberApiParam(9, guid, token)
            val intent = SearchActivity.createIntent(
                ctx,
                apiParam,
                stockSourceType = StockSourceType.TW,
                intentCreator = GoToBoringChanSingleStock()
            )

            // Request code SEARCH_ACTION must match whatever handles the result from the search
            // page.
            startActivityForResult(intent, GroupStockMainFragment.SEARCH_ACTION)
            // Records the group stock page as the source of the add-stock action, after the search
            // page has been launched.
            AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
        }

        // Observing with viewLifecycleOwner ties the observer to the current view, so it is
        // removed when that view is destroyed. On registration LiveData also delivers the current
        // value, so the icons match any sort already chosen on another screen.
        parentViewModel.currentSortingMethod.observe(viewLifecycleOwner, object : Observer<SortingMethod?> {
            override fun onChanged(method: SortingMethod?) {
                // The ascending and descending forms of a column point at the same icon, and
                // method.status carries the direction. Each matched branch returns early, so the
                // line that disables every icon runs only for null or for other methods.
                if (method != null) when(method) {
                    SortingMethod.BY_CODE_ASC, SortingMethod.BY_CODE_DESC -> {
                        method.status.setIconView(view.findViewById<ImageView>(R.id.target_sort_custom_group_imageView), sortImageList)
                        return
                    }
                    SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC, SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC -> {
                        method.status.setIconView(view.findViewById<ImageView>(R.id.trust_near_one_day_sort_imageView), sortImageList)
                        return
                    }
                    SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC, SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC -> {
                        method.status.setIconView(view.findViewById<ImageView>(R.id.trust_near_ten_day_sort_imageView), sortImageList)
                        return
                    }
                    SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC, SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC -> {
                        method.status.setIconView(view.findViewById<ImageView>(R.id.foreign_near_one_day_sort_imageView), sortImageList)
                        return
                    }
                    SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC, SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC -> {
                        method.status.setIconView(view.findViewById<ImageView>(R.id.foreign_near_ten_day_sort_imageView), sortImageList)
                        return
                    }
                    else -> {
                    }
                }
                // Reached for a null method or for a sort this screen has no column for; all five
                // icons are then disabled.
                sortImageList.forEach(disableImage)
            }
        })

        //股票排序
        view.findViewById<ConstraintLayout>(R.id.netbuy_target_sort_layout)
            .setOnClickListener {
                // Tapping the code header flips between descending and ascending. From any other
                // state, including null, it starts at descending. For example, from
                // BY_TRUST_NEAR_ONE_DAY_DESC one tap gives BY_CODE_DESC and a second gives
                // BY_CODE_ASC.
                when (parentViewModel.currentSortingMethod.value) {
                    SortingMethod.BY_CODE_ASC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_CODE_DESC)
                    }
                    SortingMethod.BY_CODE_DESC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_CODE_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_CODE_DESC)
                    }
                }

            }
        //近一日投信
        view.findViewById<ConstraintLayout>(R.id.trust_near_one_day_sort_layout)
            .setOnClickListener {
                // Same toggle for the one-day trust column: from BY_TRUST_NEAR_ONE_DAY_DESC a tap
                // gives ASC, and from a different column it gives DESC.
                when (parentViewModel.currentSortingMethod.value) {
                    SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC)
                    }
                    SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_TRUST_NEAR_ONE_DAY_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_TRUST_NEAR_ONE_DAY_DESC)
                    }
                }

            }

        //近十日投信
        view.findViewById<ConstraintLayout>(R.id.trust_near_ten_day_sort_layout)
            .setOnClickListener {
                // Same toggle for the ten-day trust column.
                when (parentViewModel.currentSortingMethod.value) {
                    SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC)
                    }
                    SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_TRUST_NEAR_TEN_DAY_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_TRUST_NEAR_TEN_DAY_DESC)
                    }
                }
            }

        //近一日外資
        view.findViewById<ConstraintLayout>(R.id.foreign_near_one_day_sort_layout)
            .setOnClickListener {
                // Same toggle for the one-day foreign column.
                when (parentViewModel.currentSortingMethod.value) {
                    SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC)
                    }
                    SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_FOREIGN_NEAR_ONE_DAY_DESC)
                    }
                }
            }
        //近十日外資
        view.findViewById<ConstraintLayout>(R.id.foreign_near_ten_day_sort_layout)
            .setOnClickListener {
                // Same toggle for the ten-day foreign column. The icon changes only after the view
                // model publishes the new value to the observer above.
                when (parentViewModel.currentSortingMethod.value) {
                    SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC)
                    }
                    SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(SortingMethod.BY_FOREIGN_NEAR_TEN_DAY_DESC)
                    }
                }
            }
    }

    /**
     * The name argument is not used. The detail page is built from the stock code and the
     * collection passed in.
     */
    override fun startDetail(code: String, name: String?, targetCollection: java.util.ArrayList<String>) {
        startWithoutTabs(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Any page handed in is pushed the same way as the detail page.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }
}
