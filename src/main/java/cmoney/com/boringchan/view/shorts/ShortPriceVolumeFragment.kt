/*
 * Shows a price-volume list of symbols whose column headers switch the sort order kept in the view
 * model. onCreateView inflates the layout and sets up the list, and it registers the list with a
 * ChooseShortMainFragment parent for syncing. Click listeners and observers are attached only
 * after the enter animation ends. Header clicks write a new sorting method to the view model. The
 * observer on currentShortSortingMethod updates only the target column icon, while the other
 * columns set their icons inside their own click handlers. Filtered symbols from the view model
 * replace the adapter data only when they differ from what is already shown.
 */
package cmoney.com.boringchan.view.shorts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.utility.IStartPageWithoutTab
import cmoney.com.boringchan.utility.compareTwoObjectCollectSame
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.IStartSymbolDetail
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.PriceVolumeAdapter
import cmoney.com.boringchan.view.stock_detail.StockDetailMainFragment
import cmoney.com.boringchan.viewModel.ShortPriceVolumeViewModel

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_price_volume.view.*

import me.yokeyword.fragmentation.SupportFragment

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * "調券賣出"底下的內容 -- 盤中量價
 */
class ShortPriceVolumeFragment : BaseFragment(), IStartSymbolDetail, IStartPageWithoutTab,
        SortingHelper.ISortingRefresh {

    /**
     * Attaches an empty Bundle as arguments, so no values are passed in through it.
     */
    companion object {
        fun newInstance(): ShortPriceVolumeFragment {
            val f = ShortPriceVolumeFragment()
            val arg = Bundle()
            f.arguments = arg
            return f
        }
    }

    /**
     * Recreated on each onCreateView and cleared in onDestroyView, so it lasts for one view
     * lifetime.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so other fragments of
     * that activity read and write the same sortingMethod and lists.
     */
    private val viewModel: ShortPriceVolumeViewModel by sharedViewModel()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        disposables = CompositeDisposable()

        // setViews runs before the view is returned, so the adapter already exists when bindData
        // later casts it to PriceVolumeAdapter.
        val rootView: View = inflater.inflate(R.layout.fragment_price_volume, container, false).apply {
            setViews(this)
        }

        return rootView
    }

    /**
     * If the view is already gone when the transition ends, view is null and nothing is bound.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        view?.let {
            setListener(it)
            bindData(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun setViews(view: View) {
        // The adapter receives this fragment three times: to open symbol details, to start pages
        // and to read or refresh the sorting.
        view.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = PriceVolumeAdapter(Enums.MainTableMode.SHORT, this@ShortPriceVolumeFragment, this@ShortPriceVolumeFragment, this@ShortPriceVolumeFragment)
        }

        (parentFragment as? ChooseShortMainFragment)?.let {
            // Only a ChooseShortMainFragment parent receives the list through addViewToSync; under
            // any other parent the list is not registered.
            view.recyclerView.let { recyclerView ->
                it.addViewToSync(recyclerView)
            }
        }
    }

    private fun setListener(view: View) {
        // set icons
        val imageViews = listOf<View>(
                view.findViewById(R.id.target_sort_imageView),
                view.findViewById(R.id.single_volume_sort_imageView),
                view.findViewById(R.id.updown_ratio_sort_imageView),
                view.findViewById(R.id.close_price_sort_imageView),
                view.findViewById(R.id.total_volume_sort_imageView)
        )

        // Only isEnabled is cleared, so a disabled icon keeps its last isSelected value.
        val disableViews = { v: View -> v.isEnabled = false }
        // Enables the given icon with isSelected true and disables every other icon, so at most
        // one column shows an active arrow; setIconDesc does the same with isSelected false.
        val setIconAsc: (View) -> Unit = {
            it.apply {
                isEnabled = true
                isSelected = true
                imageViews.filter { view: View -> view != it }.forEach(disableViews)
            }
        }
        val setIconDesc: (View) -> Unit = {
            it.apply {
                isEnabled = true
                isSelected = false
                imageViews.filter { view: View -> view != it }.forEach(disableViews)
            }
        }

        // Every icon starts disabled until a sorting method arrives or a header is clicked.
        imageViews.forEach(disableViews)

        // A method from another sub page clears all icons. After that only the target icon is set:
        // BY_CODE_ASC shows it selected, BY_TIME_DESC shows it enabled but unselected, and any
        // other method disables it. The icons of the other columns are left as their click
        // handlers set them.
        viewModel.currentShortSortingMethod.observe(viewLifecycleOwner, Observer {
            // 由外部更改排序的話，這邊會被連動
            if (it.subPage != SortingHelper.SubPage.PRICE) {
                imageViews.forEach(disableViews)
            }
            when (it) {
                SortingHelper.SortingMethod.BY_CODE_ASC -> {
                    setIconAsc(view.target_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_TIME_DESC -> {
                    setIconDesc(view.target_sort_imageView)
                }
                else -> {
                    disableViews(view.target_sort_imageView)
                }
            }
        })

        view.price_volume_target_layout.setOnClickListener {

            // The target column alternates between BY_CODE_ASC and BY_TIME_DESC, and any other
            // current method starts at BY_CODE_ASC. Its icon is not set here but through the
            // observer above.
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

        // Repeated clicks alternate between DESC and ASC. Arriving from any other column starts at
        // DESC: a current BY_CLOSE_PRICE_ASC becomes BY_UP_DOWN_RATIO_SHORT_DESC, and the ratio
        // icon is shown enabled but unselected.
        view.updown_ratio_layout.setOnClickListener {
            // 紀錄方法
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_SHORT_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_SHORT_DESC
                    setIconDesc(view.updown_ratio_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_SHORT_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_SHORT_ASC
                    setIconAsc(view.updown_ratio_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_UP_DOWN_RATIO_SHORT_DESC
                    setIconDesc(view.updown_ratio_sort_imageView)
                }
            }
        }

        // Same cycle as the other columns: DESC first, then alternating with ASC, with the icon
        // set directly here.
        view.single_volume_layout.setOnClickListener {
            // 紀錄方法
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_SINGLE_VOLUME_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_SINGLE_VOLUME_DESC
                    setIconDesc(view.single_volume_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_SINGLE_VOLUME_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_SINGLE_VOLUME_ASC
                    setIconAsc(view.single_volume_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_SINGLE_VOLUME_DESC
                    setIconDesc(view.single_volume_sort_imageView)
                }
            }
        }

        // Close price follows the same DESC-first cycle.
        view.close_price_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_CLOSE_PRICE_ASC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC
                    setIconDesc(view.close_price_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CLOSE_PRICE_ASC
                    setIconAsc(view.close_price_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_CLOSE_PRICE_DESC
                    setIconDesc(view.close_price_sort_imageView)
                }
            }
        }

        // Total volume follows the same DESC-first cycle.
        view.total_volume_layout.setOnClickListener {
            when (viewModel.sortingMethod) {
                SortingHelper.SortingMethod.BY_TOTAL_VOLUME_ASC -> {

                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TOTAL_VOLUME_DESC
                    setIconDesc(view.total_volume_sort_imageView)
                }
                SortingHelper.SortingMethod.BY_TOTAL_VOLUME_DESC -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TOTAL_VOLUME_ASC
                    setIconAsc(view.total_volume_sort_imageView)
                }
                else -> {
                    viewModel.sortingMethod = SortingHelper.SortingMethod.BY_TOTAL_VOLUME_DESC
                    setIconDesc(view.total_volume_sort_imageView)
                }
            }
        }

        // The empty listener consumes clicks on the mask, so the controls beneath it never receive
        // them.
        view.trial_mask.setOnClickListener {
            // 攔截點擊，不傳到底下的元件
        }
    }

    private fun bindData(view: View) {
        // Null emissions are ignored. The adapter is only touched when compareTwoObjectCollectSame
        // reports that the new list differs from the current one, so identical updates cause no
        // redraw.
        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer {
            it?.let {
                view.recyclerView.let { recyclerView ->
                    val oldItems = recyclerView.adapter as PriceVolumeAdapter
                    if (!compareTwoObjectCollectSame(oldItems.datas, it)) {
                        oldItems.datas = it
                        // This redraws every row, not just the ones that changed.
                        oldItems.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * The name argument is not used; the detail page receives the code and the surrounding
     * collection.
     */
    override fun startDetail(code: String, name: String?, targetCollection: ArrayList<String>) {
        start(StockDetailMainFragment.newInstance(code, targetCollection))
    }

    /**
     * Every page opened from here or from the adapter goes through startWithoutTabs.
     */
    override fun start(fragment: SupportFragment) {
        startWithoutTabs(fragment)
    }

    /**
     * Reads straight from the view model, so the adapter sees the same method that the header
     * clicks set.
     */
    override val currentSortingMethod: SortingHelper.SortingMethod
        get() = viewModel.sortingMethod

    override fun refresh() {
        viewModel.apply {
            // Assigning the property its own value runs its setter again without changing the
            // method, so any work the view model does on assignment is repeated.
            sortingMethod = sortingMethod
        }
    }
}
