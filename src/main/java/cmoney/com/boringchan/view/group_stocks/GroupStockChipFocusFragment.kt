/*
 * Shows the chip-concentration columns of a stock group with sortable headers, keeping the sort
 * state in a view model it shares with its parent. onCreateView inflates the layout and sets the
 * fixed header state, then onActivityCreated wires the listeners once the view exists. A header
 * tap reads the shared currentSortingMethod and passes the next method to clickSortingMethod. The
 * observer on that same LiveData then redraws the icons, so the fragment never holds the sort
 * state itself. The empty-group label opens stock search for a logged-in user, and detail
 * navigation opens pages without tabs.
 */
package cmoney.com.boringchan.view.group_stocks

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
import cmoney.com.boringchan.utils.SortingHelper.SortingMethod.*
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity

import io.reactivex.disposables.CompositeDisposable

import android.liqi.com.library.cmoney.client.service.UserService

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GroupStockChipFocusFragment: BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab {

    /**
     * A new instance is made in each onCreateView and cleared in onDestroyView, so it covers one
     * view lifetime. Being lateinit, it throws if read before onCreateView runs.
     */
    private lateinit var disposables: CompositeDisposable
    /**
     * Koin's sharedViewModel scopes this to the host activity, so sorting chosen here is the same
     * state the parent fragment sees.
     */
    private val parentViewModel by sharedViewModel<GroupStockMainViewModel>()

    companion object{
        // Takes no arguments, because all of the data comes from the shared view model.
        fun newInstance() = GroupStockChipFocusFragment()
    }

    /**
     * The custom-group sort icon is shown here because it is the first icon in setListener's list,
     * while the plain target icon stays hidden.
     */
    private fun setViews(view: View) {
        view.findViewById<TextView>(R.id.tv_title_status).text = getString(R.string.monitor_status)
        view.findViewById<ImageView>(R.id.target_sort_imageView).visibility = View.GONE
        view.findViewById<ImageView>(R.id.target_sort_custom_group_imageView).visibility = View.VISIBLE
    }

    private fun setListener(view: View) {
        // There is one icon per sortable column, in header order. setIconView receives the active
        // column's icon along with this whole list, and the disable paths switch off all six.
        val iconImageViewList = listOf(
                view.findViewById<ImageView>(R.id.target_sort_custom_group_imageView),
                view.findViewById<ImageView>(R.id.chip_near_one_day_sort_imageView),
                view.findViewById<ImageView>(R.id.chip_near_five_day_sort_imageView),
                view.findViewById<ImageView>(R.id.chip_near_ten_day_sort_imageView),
                view.findViewById<ImageView>(R.id.chip_near_twenty_day_sort_imageView),
                view.findViewById<ImageView>(R.id.chip_near_sixty_day_sort_imageView)
        )
        view.findViewById<View>(R.id.label_group_empty).setOnClickListener {
            // The result is non-null only when both guid and authToken are set. If either is null,
            // param is null and the tap does nothing.
            val param = UserService.instance.let {
                it.guid?.let { guid ->
                    it.authToken?.let { authToken ->
                        MemberApiParam(9, guid, authToken)
                    }
                }
            }
            // Only open the search page for a logged-in member
            if (param != null) {
                // Request code SEARCH_ACTION identifies this search launch when a result comes
                // back to the fragment.
                startActivityForResult(
                    SearchActivity.createIntent(
                        requireContext(),
                        param,
                        stockSourceType = StockSourceType.TW,
                        intentCreator = GoToBoringChanSingleStock()
                    ), GroupStockMainFragment.SEARCH_ACTION
                )
                // Recorded only in the logged-in branch, right after the search launch.
                AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
            }
        }

        // Tied to viewLifecycleOwner, so the observer stops with the view and is registered again
        // for each new view. LiveData delivers the current value on registration, so the icons
        // match the state as soon as the view appears.
        parentViewModel.currentSortingMethod.observe(viewLifecycleOwner, Observer {
            // No sorting method: disable every sort icon
            if (it == null) {
                iconImageViewList.forEach { iv -> iv.isEnabled = false }
                return@Observer
            }
            // Each ASC/DESC pair maps to one column's icon, and it.status decides how that icon is
            // drawn. For example, BY_CHIP_NEAR_FIVE_DAY_DESC lands on the five-day icon. A method
            // that belongs to none of these columns disables every icon.
            when (it) {
                BY_CODE_ASC, BY_CODE_DESC -> {
                    it.status.setIconView(view.findViewById(R.id.target_sort_custom_group_imageView), iconImageViewList)
                }
                BY_CHIP_NEAR_ONE_DAY_ASC, BY_CHIP_NEAR_ONE_DAY_DESC -> {
                    it.status.setIconView(view.findViewById(R.id.chip_near_one_day_sort_imageView), iconImageViewList)
                }
                BY_CHIP_NEAR_FIVE_DAY_ASC, BY_CHIP_NEAR_FIVE_DAY_DESC -> {
                    it.status.setIconView(view.findViewById(R.id.chip_near_five_day_sort_imageView), iconImageViewList)
                }
                BY_CHIP_NEAR_TEN_DAY_ASC, BY_CHIP_NEAR_TEN_DAY_DESC -> {
                    it.status.setIconView(view.findViewById(R.id.chip_near_ten_day_sort_imageView), iconImageViewList)
                }
                BY_CHIP_NEAR_TWENTY_DAY_ASC, BY_CHIP_NEAR_TWENTY_DAY_DESC -> {
                    it.status.setIconView(view.findViewById(R.id.chip_near_twenty_day_sort_imageView), iconImageViewList)
                }
                BY_CHIP_NEAR_SIXTY_DAY_ASC, BY_CHIP_NEAR_SIXTY_DAY_DESC -> {
                    it.status.setIconView(view.findViewById(R.id.chip_near_sixty_day_sort_imageView), iconImageViewList)
                }
                else -> iconImageViewList.forEach { iv -> iv.isEnabled = false }
            }
        })

        // Runs findViewById against the fragment's root view for all six header layouts.
        with(view) {
            // Every header uses the same toggle: ASC goes to DESC, DESC goes to ASC, and any other
            // value, null included, goes to DESC. For example, if the current method is
            // BY_CHIP_NEAR_ONE_DAY_DESC, tapping this header gives BY_CODE_DESC, and a second tap
            // gives BY_CODE_ASC.
            findViewById<ConstraintLayout>(R.id.chip_target_sort_layout).setOnClickListener {
                // The value can be null before any sort is set, and the when then falls through to
                // else.
                parentViewModel.currentSortingMethod.value.let {
                    when (it) {
                        BY_CODE_ASC -> parentViewModel.clickSortingMethod(BY_CODE_DESC)
                        BY_CODE_DESC -> parentViewModel.clickSortingMethod(BY_CODE_ASC)
                        else -> parentViewModel.clickSortingMethod(BY_CODE_DESC)
                    }
                }
            }
            // Same toggle as above, for the one-day column.
            findViewById<ConstraintLayout>(R.id.chip_near_one_day_sort_layout).setOnClickListener {
                parentViewModel.currentSortingMethod.value.let {
                    when (it) {
                        BY_CHIP_NEAR_ONE_DAY_ASC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_ONE_DAY_DESC)
                        BY_CHIP_NEAR_ONE_DAY_DESC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_ONE_DAY_ASC)
                        else -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_ONE_DAY_DESC)
                    }
                }
            }
            findViewById<ConstraintLayout>(R.id.chip_near_five_day_sort_layout).setOnClickListener {
                parentViewModel.currentSortingMethod.value.let {
                    when (it) {
                        BY_CHIP_NEAR_FIVE_DAY_ASC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_FIVE_DAY_DESC)
                        BY_CHIP_NEAR_FIVE_DAY_DESC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_FIVE_DAY_ASC)
                        else -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_FIVE_DAY_DESC)
                    }
                }
            }
            findViewById<ConstraintLayout>(R.id.chip_near_ten_day_sort_layout).setOnClickListener {
                parentViewModel.currentSortingMethod.value.let {
                    when (it) {
                        BY_CHIP_NEAR_TEN_DAY_ASC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_TEN_DAY_DESC)
                        BY_CHIP_NEAR_TEN_DAY_DESC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_TEN_DAY_ASC)
                        else -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_TEN_DAY_DESC)
                    }
                }
            }
            findViewById<ConstraintLayout>(R.id.chip_near_twenty_day_sort_layout).setOnClickListener {
                parentViewModel.currentSortingMethod.value.let {
                    when (it) {
                        BY_CHIP_NEAR_TWENTY_DAY_ASC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_TWENTY_DAY_DESC)
                        BY_CHIP_NEAR_TWENTY_DAY_DESC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_TWENTY_DAY_ASC)
                        else -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_TWENTY_DAY_DESC)
                    }
                }
            }
            // Same toggle for the sixty-day column, which is the last entry in iconImageViewList.
            findViewById<ConstraintLayout>(R.id.chip_near_sixty_day_sort_layout).setOnClickListener {
                parentViewModel.currentSortingMethod.value.let {
                    when (it) {
                        BY_CHIP_NEAR_SIXTY_DAY_ASC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_SIXTY_DAY_DESC)
                        BY_CHIP_NEAR_SIXTY_DAY_DESC -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_SIXTY_DAY_ASC)
                        else -> parentViewModel.clickSortingMethod(BY_CHIP_NEAR_SIXTY_DAY_DESC)
                    }
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        disposables = CompositeDisposable()
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_chip_focus, container, false)
        setViews(view)
        return view
    }

    /**
     * Listeners are attached here rather than in onCreateView because setListener needs
     * viewLifecycleOwner, which is available only once onCreateView has returned a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The let skips setup if no view was created.
        view?.let { setListener(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes everything held but leaves the container reusable.
        disposables.clear()
    }

    /**
     * name is ignored. code and targetCollection go to the detail page, which opens without tabs.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        startWithoutTabs(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Delegates to the same tab-less start used for stock details.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }

}
