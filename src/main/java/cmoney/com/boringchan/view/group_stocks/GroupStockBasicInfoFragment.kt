/*
 * Shows the basic-info header of a stock group. It labels the title, wires five sortable column
 * headers and opens the stock search page so stocks can be added to the group. Sort state lives in
 * the shared GroupStockMainViewModel. Each header click reads currentSortingMethod and passes a
 * new method to clickSortingMethod, and an observer of that same LiveData repaints the icons.
 * Views are labelled in onCreateView, while listeners and the observer are attached in
 * onActivityCreated. Opening a stock's detail page goes through startWithoutTabs.
 */
package cmoney.com.boringchan.view.group_stocks

import android.app.Activity
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_basic_detail.view.*

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GroupStockBasicInfoFragment : BaseFragment(),IStartSymbolDetail,
    IStartPageWithoutTab {

    /**
     * Koin's sharedViewModel resolves this from the hosting activity's scope, so other fragments
     * of that activity see the same sorting state and reload calls.
     */
    private val parentViewModel: GroupStockMainViewModel by sharedViewModel()

    /**
     * Must be assigned in onCreateView before onDestroyView touches it, or the lateinit access
     * throws.
     */
    private lateinit var disposables: CompositeDisposable

    companion object {
        fun newInstance(): GroupStockBasicInfoFragment {
            return GroupStockBasicInfoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new container is made on every view creation, so a view rebuilt after onDestroyView
        // does not reuse the cleared one.
        disposables = CompositeDisposable()
        val view = inflater.inflate(R.layout.fragment_basic_detail, container, false)
        setViews(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners and the observer are attached here, after the view exists, because the
        // observer is bound to viewLifecycleOwner. If the view is null, nothing is attached.
        view?.run { setListener(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, not requestCode, so any activity started from this fragment
        // that returns RESULT_OK triggers a reload.
        if(resultCode == Activity.RESULT_OK){
            parentViewModel.reloadAgain()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun setViews(view: View){
        view.tv_title_status.text = getString(R.string.monitor_status)
        // The code column shows the custom-group sort icon in place of the default one, which
        // matches the observer below painting code sorting on target_sort_custom_group_imageView.
        view.target_sort_imageView.visibility = View.GONE
        view.target_sort_custom_group_imageView.visibility = View.VISIBLE
    }

    private fun setListener(view: View){
        // Every icon is passed with each setIconView call so that call can update the other icons
        // alongside the chosen one.
        val sortingViews = listOf(view.target_sort_custom_group_imageView, view.pe_ratio_sort_imageView,
            view.month_revenue_sort_imageView, view.accumulated_month_revenue_sort_imageView, view.equity_sort_imageView)

        // Opens the stock search page to add stocks to the group; skipped when the user is not logged in
        view.label_group_empty.setOnClickListener {
            // A param is built only when both guid and authToken are non-null. If either is
            // missing, the inner run yields null and the click returns without opening the search
            // page.
            val param = UserService.instance.guid?.run {
                val authToken = UserService.instance.authToken ?: return@run null
                MemberApiParam(9, this, authToken)
            } ?: return@setOnClickListener
            SearchActivity.createIntent(context = requireContext(), apiParam = param,
                stockSourceType = StockSourceType.TW, intentCreator = GoToBoringChanSingleStock())
                .run {
                    // The search page is started for a result so that returning with RESULT_OK
                    // reloads the group in onActivityResult; SEARCH_ACTION is the request code
                    // used here.
                    this@GroupStockBasicInfoFragment.startActivityForResult(this, GroupStockMainFragment.SEARCH_ACTION)
                    AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
                }
        }

        // Because the observer is bound to viewLifecycleOwner, it is removed when the view is
        // destroyed. Each ASC/DESC pair maps to its own icon, and setIconView on the method's
        // status draws the direction.
        parentViewModel.currentSortingMethod.observe(viewLifecycleOwner, Observer {
            when(it){
                SortingHelper.SortingMethod.BY_CODE_ASC, SortingHelper.SortingMethod.BY_CODE_DESC->{
                    it.status.setIconView(view.target_sort_custom_group_imageView, sortingViews)
                }

                SortingHelper.SortingMethod.BY_PE_RATIO_ASC, SortingHelper.SortingMethod.BY_PE_RATIO_DESC->{
                    it.status.setIconView(view.pe_ratio_sort_imageView, sortingViews)
                }

                SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC, SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC->{
                    it.status.setIconView(view.month_revenue_sort_imageView, sortingViews)
                }

                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC, SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC->{
                    it.status.setIconView(view.accumulated_month_revenue_sort_imageView, sortingViews)
                }

                SortingHelper.SortingMethod.BY_EQUITY_ASC, SortingHelper.SortingMethod.BY_EQUITY_DESC->{
                    it.status.setIconView(view.equity_sort_imageView, sortingViews)
                }
                else ->{
                    // Any other value, including null before a method is chosen, disables all five
                    // icons.
                    sortingViews.forEach {imgView->
                        imgView.isEnabled = false
                    }
                }
            }
        })

        // Every header toggles in the same way. ASC becomes DESC, DESC becomes ASC, and anything
        // else, such as another column's method or null, starts at DESC. For example, if the list
        // is at BY_PE_RATIO_ASC, tapping here gives BY_CODE_DESC, and a second tap gives
        // BY_CODE_ASC.
        view.basic_target_sort_layout.setOnClickListener {
            when(parentViewModel.currentSortingMethod.value){
                SortingHelper.SortingMethod.BY_CODE_ASC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_CODE_DESC)
                }
                SortingHelper.SortingMethod.BY_CODE_DESC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_CODE_ASC)
                }
                else ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_CODE_DESC)
                }
            }
        }

        // Same toggle as the code header, applied to the PE ratio pair. A first tap from any other
        // state sorts descending.
        view.pe_ratio_sort_layout.setOnClickListener {
            when(parentViewModel.currentSortingMethod.value){
                SortingHelper.SortingMethod.BY_PE_RATIO_ASC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_PE_RATIO_DESC)
                }
                SortingHelper.SortingMethod.BY_PE_RATIO_DESC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_PE_RATIO_ASC)
                }
                else ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_PE_RATIO_DESC)
                }
            }
        }

        // Same toggle for monthly revenue. The observer then moves the highlight to
        // month_revenue_sort_imageView.
        view.month_revenue_sort_layout.setOnClickListener {
            when(parentViewModel.currentSortingMethod.value){
                SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC)
                }
                SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_MONTH_REVENUE_ASC)
                }
                else ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_MONTH_REVENUE_DESC)
                }
            }
        }

        // Same toggle for accumulated monthly revenue.
        view.accumulated_month_revenue_sort_layout.setOnClickListener {
            when(parentViewModel.currentSortingMethod.value){
                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC)
                }
                SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_ASC)
                }
                else ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_ACCUMULATED_MONTH_REVENUE_DESC)
                }
            }
        }

        // Same toggle for equity. This is the last header in sortingViews.
        view.equity_sort_layout.setOnClickListener {
            when(parentViewModel.currentSortingMethod.value){
                SortingHelper.SortingMethod.BY_EQUITY_ASC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_EQUITY_DESC)
                }

                SortingHelper.SortingMethod.BY_EQUITY_DESC ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_EQUITY_ASC)
                }

                else ->{
                    parentViewModel.clickSortingMethod(SortingHelper.SortingMethod.BY_EQUITY_DESC)
                }
            }
        }
    }

    /**
     * Only code and targetCollection reach StockDetailMainFragment, and name is not passed on.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        start(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Every start call from this fragment, including startDetail, is routed through
     * startWithoutTabs.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }
}
