/*
 * Shows the price and volume column headers of a group-stock list and forwards sort choices to a
 * GroupStockMainViewModel shared with the host activity. The view model is shared, so the sort
 * state lives outside this fragment. onCreateView sets up the static header text and icons.
 * onActivityCreated then wires the click handlers and an observer on currentSortingMethod. Header
 * taps only ask the view model for a new method, and the observer redraws the icons from whatever
 * value comes back. A tap on the empty-group label opens a stock search whose result returns to
 * this fragment, and stock details open through startWithoutTabs.
 */
package cmoney.com.boringchan.view.group_stocks

import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.utils.SortingHelper.SortingMethod.*
import cmoney.com.boringchan.utils.sdpToPx
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.group_stocks.new_.GoToBoringChanSingleStock
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.search.SearchActivity

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_price_volume.*
import kotlinx.android.synthetic.main.fragment_price_volume.view.*

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GroupStockPriceVolumeFragment : BaseFragment(), IStartSymbolDetail,
    IStartPageWithoutTab, SortingHelper.ISortingRefresh {

    /**
     * Created in onCreateView and cleared in onDestroyView, so reading it before the first
     * onCreateView throws because it is lateinit.
     */
    private lateinit var disposables: CompositeDisposable
    /**
     * Koin's sharedViewModel scopes this to the activity, so every fragment in that activity that
     * asks for GroupStockMainViewModel gets the same instance and sees the same sorting method.
     */
    private val parentViewModel: GroupStockMainViewModel by sharedViewModel()

    companion object {
        // The attached Bundle is empty, so this fragment reads no arguments.
        fun newInstance(): GroupStockPriceVolumeFragment {
            val fragment = GroupStockPriceVolumeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new container is built each time the view is created, so a view rebuilt after
        // onDestroyView never reuses the one that was cleared.
        disposables = CompositeDisposable()
        return inflater.inflate(R.layout.fragment_price_volume, container, false)
            .apply {
                // Runs on the inflated view before it is returned. The fragment's own view is not
                // set yet, so setViews uses the view-scoped synthetic lookups.
                setViews(this)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached here, where view is already non-null and viewLifecycleOwner is
        // available for the observer.
        view?.let { this.setListener(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes what was added but leaves the container usable.
        disposables.clear()
    }

    private fun setViews(view: View) {
        view.apply {
            tv_title_status.text = getString(R.string.monitor_status)
            // The code column shows the custom-group sort icon, and that is the icon the BY_CODE
            // observer branch updates.
            target_sort_imageView.visibility = View.GONE
            target_sort_custom_group_imageView.visibility = View.VISIBLE
        }
    }

    private fun setListener(rootView: View) {
        rootView.apply {
            // The same five icons are passed with every update, so the sort status can act on the
            // whole header set and not only the active column.
            val imageHolderList = listOf(
                target_sort_custom_group_imageView,
                single_volume_sort_imageView,
                updown_ratio_sort_imageView,
                close_price_sort_imageView,
                total_volume_sort_imageView
            )

            // If either guid or authToken is null, the lambda returns early: no search opens and
            // no analytics event is sent.
            label_group_empty.setOnClickListener {
                val context = requireContext()
                val apiParam = MemberApiParam(
                    9,
                    UserService.instance.guid ?: return@setOnClickListener,
                    UserService.instance.authToken ?: return@setOnClickListener
                )
                // The result comes back to this fragment's onActivityResult under request code
                // SEARCH_ACTION, not to the host activity.
                this@GroupStockPriceVolumeFragment.startActivityForResult(
                    SearchActivity.createIntent(
                        context = context,
                        apiParam = apiParam,
                        stockSourceType = StockSourceType.TW,
                        intentCreator = GoToBoringChanSingleStock()
                    ), GroupStockMainFragment.SEARCH_ACTION
                )
                // Logged only after startActivityForResult has been called, so the early returns
                // above skip it.
                AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
            }

            // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. Each
            // ASC/DESC pair maps to one column icon, and method.status decides how that icon is
            // drawn.
            parentViewModel.currentSortingMethod.observe(viewLifecycleOwner, Observer { method ->
                when (method) {
                    BY_CODE_ASC, BY_CODE_DESC -> {
                        method.status.setIconView(target_sort_custom_group_imageView, imageHolderList)
                    }

                    BY_UP_DOWN_RATIO_LONG_ASC, BY_UP_DOWN_RATIO_LONG_DESC -> {
                        method.status.setIconView(updown_ratio_sort_imageView, imageHolderList)
                    }

                    BY_SINGLE_VOLUME_ASC, BY_SINGLE_VOLUME_DESC -> {
                        method.status.setIconView(single_volume_sort_imageView, imageHolderList)
                    }

                    BY_CLOSE_PRICE_ASC, BY_CLOSE_PRICE_DESC -> {
                        method.status.setIconView(close_price_sort_imageView, imageHolderList)
                    }

                    BY_TOTAL_VOLUME_ASC, BY_TOTAL_VOLUME_DESC -> {
                        method.status.setIconView(total_volume_sort_imageView, imageHolderList)
                    }
                    else -> {
                        // No column sorted (or no method yet): disable every sort icon
                        imageHolderList.forEach { imageView ->
                            imageView.isEnabled = false
                        }
                    }
                }
            })

            //診股
            price_volume_target_layout.setOnClickListener {
                // Tapping a column toggles it: ASC becomes DESC, DESC becomes ASC, and any other
                // value (another column, NONE or null) starts at DESC. For example, while sorted
                // by close price, a tap here gives BY_CODE_DESC, and a second tap gives
                // BY_CODE_ASC.
                when (parentViewModel.currentSortingMethod.value) {
                    BY_CODE_ASC -> {
                        parentViewModel.clickSortingMethod(BY_CODE_DESC)
                    }
                    BY_CODE_DESC -> {
                        parentViewModel.clickSortingMethod(BY_CODE_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(BY_CODE_DESC)
                    }
                }
            }

            //多空指數
            updown_ratio_layout.setOnClickListener {
                // Same toggle as the code column, applied to the up/down ratio pair.
                when (parentViewModel.currentSortingMethod.value) {
                    BY_UP_DOWN_RATIO_LONG_ASC -> {
                        parentViewModel.clickSortingMethod(BY_UP_DOWN_RATIO_LONG_DESC)
                    }
                    BY_UP_DOWN_RATIO_LONG_DESC -> {
                        parentViewModel.clickSortingMethod(BY_UP_DOWN_RATIO_LONG_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(BY_UP_DOWN_RATIO_LONG_DESC)
                    }
                }
            }

            //單量
            single_volume_layout.setOnClickListener {
                // Same toggle, applied to the single-volume pair.
                when (parentViewModel.currentSortingMethod.value) {
                    BY_SINGLE_VOLUME_ASC -> {
                        parentViewModel.clickSortingMethod(BY_SINGLE_VOLUME_DESC)
                    }
                    BY_SINGLE_VOLUME_DESC -> {
                        parentViewModel.clickSortingMethod(BY_SINGLE_VOLUME_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(BY_SINGLE_VOLUME_DESC)
                    }
                }
            }

            //收盤價
            close_price_layout.setOnClickListener {
                // Same toggle, applied to the close-price pair.
                when (parentViewModel.currentSortingMethod.value) {
                    BY_CLOSE_PRICE_ASC -> {
                        parentViewModel.clickSortingMethod(BY_CLOSE_PRICE_DESC)
                    }
                    BY_CLOSE_PRICE_DESC -> {
                        parentViewModel.clickSortingMethod(BY_CLOSE_PRICE_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(BY_CLOSE_PRICE_DESC)

                    }
                }
            }

            //總量
            total_volume_layout.setOnClickListener {
                // Same toggle, applied to the total-volume pair.
                when (parentViewModel.currentSortingMethod.value) {
                    BY_TOTAL_VOLUME_ASC -> {
                        parentViewModel.clickSortingMethod(BY_TOTAL_VOLUME_DESC)
                    }
                    BY_TOTAL_VOLUME_DESC -> {
                        parentViewModel.clickSortingMethod(BY_TOTAL_VOLUME_ASC)
                    }
                    else -> {
                        parentViewModel.clickSortingMethod(BY_TOTAL_VOLUME_DESC)
                    }
                }
            }
        }
    }

    /**
     * Sets the mask height to the view's measured height minus four times the _45sdp dimension in
     * pixels. For example, with a measured height of 1000 and _45sdp = 90px, the height is 1000 −
     * 360 = 640. Call it after layout, because measuredHeight is 0 before the view is measured.
     * requireView throws if there is no view.
     */
    fun showTrialLayout() {
        // The product is computed as a float and truncated by toInt before the subtraction.
        trial_mask.layoutParams.height = requireView().measuredHeight - (sdpToPx(
            requireContext(),
            R.dimen._45sdp
        ) * 4).toInt()
        trial_mask.visibility = View.VISIBLE
    }

    /**
     * name is ignored. Only the code and the collection reach the detail page.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        start(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Every navigation from this fragment goes through startWithoutTabs.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }

    /**
     * Always reports NONE, whatever the shared view model currently holds.
     */
    override val currentSortingMethod: SortingHelper.SortingMethod
        get() = SortingHelper.SortingMethod.NONE

    override fun refresh() {

    }
}
