/*
 * Hosts a market index header with tabs, a chart switcher and two child chart fragments, all
 * driven by a MarketIndexMainViewModel. The chosen index type travels as an enum ordinal in the
 * arguments and is read back lazily. In onActivityCreated the view model first receives that type.
 * Then the tab is preselected, streams are bound, listeners are attached, and the child fragments
 * are created or recovered. Listeners depend on viewModel, and the preselection runs before the
 * tab listener exists. Subscriptions go into one container that is cleared in onDestroyView.
 */
package cmoney.com.boringchan.view.market_index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import cmoney.com.boringchan.R
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.AnalyticService.IndexSubChartType
import cmoney.com.boringchan.utils.Enums.KChartType
import cmoney.com.boringchan.utils.Enums.RatioUpDownState
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel
import cmoney.com.boringchan.viewModel.MarketIndexMainViewModel.IndexType
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import me.yokeyword.fragmentation.SupportFragment

class MarketIndexMainFragment : BaseFragment() {

    companion object {

        const val MarketIndexTypeKey = "indexType"

        /**
         * The type is stored by ordinal, so reordering IndexType changes which type a saved
         * argument maps back to.
         */
        fun newInstance(indexType: IndexType): MarketIndexMainFragment {
            val fragment = MarketIndexMainFragment()
            val args = Bundle()
            args.putInt(
                MarketIndexTypeKey,
                indexType.ordinal
            )
            fragment.arguments = args
            return fragment
        }

    }

    private lateinit var viewModel: MarketIndexMainViewModel
    /**
     * Slot 0 holds the trend chart and slot 1 the K-line chart; the radio listener switches
     * between them by these indices.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(4)
    /**
     * Without arguments the comparison is against null, nothing matches and TAIEX is used; with
     * arguments but no key, getInt returns 0, so the first enum constant is chosen.
     */
    private val indexType by lazy {
        IndexType.values().firstOrNull {
            it.ordinal == arguments?.getInt(
                MarketIndexTypeKey
            )
        } ?: IndexType.TAIEX
    }

    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_market_index_main,
            container,
            false
        )
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the view model outlives configuration changes together with
        // it.
        viewModel = ViewModelProvider(this).get(
            MarketIndexMainViewModel::class.java
        )
        viewModel.indexType = indexType
        // setView selects the initial tab before setListener adds the tab listener, so that first
        // selection does not call changeIndexType.
        setView()
        bindData()
        setListener()

        val fragment =
            findChildFragment(
                MarketIndexTrendFragment::class.java
            )
        // On first creation both children are built and loaded with slot 0 shown; after recreation
        // the fragment manager already holds them, so they are looked up instead of being added a
        // second time.
        if (fragment == null) {
            mFragments[0] = MarketIndexTrendFragment.newInstance()
            mFragments[1] = MarketIndexKLineFragment.newInstance()

            loadMultipleRootFragment(
                R.id.fl_container,
                0,
                mFragments[0],
                mFragments[1]
            )
        } else {
            mFragments[0] = fragment
            mFragments[1] =
                findChildFragment(
                    MarketIndexKLineFragment::class.java
                )
        }

    }

    private fun setView() {
        // TAIEX maps to tab 0 and every other type to tab 1, matching the position mapping in the
        // tab listener.
        when (indexType) {
            IndexType.TAIEX -> {
                val tab: TabLayout.Tab? = requireView().findViewById<TabLayout>(
                    R.id.tabLayout
                ).getTabAt(0)
                tab?.select()
            }
            else -> {
                val tab: TabLayout.Tab? = requireView().findViewById<TabLayout>(
                    R.id.tabLayout
                ).getTabAt(1)
                tab?.select()
            }
        }
    }

    private fun bindData() {
        // No observeOn here, so startLoading and stopLoading run on whatever thread the view model
        // emits from.
        viewModel.relayIsLoading
            .subscribe(Consumer { isLoading ->
                if (isLoading) {
                    startLoading()
                } else {
                    stopLoading()
                }
            })
            .addTo(disposables)

        viewModel.relayMainState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { mainState ->
                requireView().findViewById<TextView>(
                    R.id.price_textView
                ).text = mainState.price
                requireView().findViewById<TextView>(R.id.tv_ratioUpDown).text = mainState.ratioUpDownTitle
                // UP paints price and change red with the bull arrow; any other state gets green
                // with the bear arrow.
                when (mainState.ratioUpDownState) {
                    RatioUpDownState.UP -> {
                        requireView().findViewById<TextView>(
                            R.id.price_textView
                        ).setTextColor(ContextCompat.getColor(requireContext(), R.color.red_ff2b2b))
                        requireView().findViewById<TextView>(R.id.tv_ratioUpDown)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.red_ff2b2b))
                        requireView().findViewById<ImageView>(R.id.iv_ratioUpDownArrow)
                            .setImageResource(R.drawable.icon_detail_bull_arrow)
                    }
                    else -> {
                        requireView().findViewById<TextView>(
                            R.id.price_textView
                        ).setTextColor(ContextCompat.getColor(requireContext(), R.color.green_39b54a))
                        requireView().findViewById<TextView>(R.id.tv_ratioUpDown)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.green_39b54a))
                        requireView().findViewById<ImageView>(R.id.iv_ratioUpDownArrow)
                            .setImageResource(R.drawable.icon_detail_bear_arrow)
                    }
                }
            })
            .addTo(disposables)
    }

    private fun setListener() {
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab or a position other than 0 and 1 is ignored.
                    when (tab?.position) {
                        0 -> {
                            viewModel.changeIndexType(IndexType.TAIEX)
                        }
                        1 -> {
                            viewModel.changeIndexType(IndexType.OTC_INDEX)
                        }
                        else -> {}
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }
            })

        requireView().findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.radio_trend -> {
                        showHideFragment(
                            mFragments[0]
                        )
                        AnalyticService.logIndexSubChartChangeEvent(
                            indexType,
                            IndexSubChartType.Trend
                        )
                    }
                    // Day K and week K show the same K-line child and differ only in the chart
                    // type pushed to the view model.
                    R.id.day_k_radioButton -> {
                        showHideFragment(
                            mFragments[1]
                        )
                        viewModel.relayChartType.accept(
                            KChartType.DAY
                        )
                        AnalyticService.logIndexSubChartChangeEvent(
                            indexType,
                            IndexSubChartType.DayK
                        )
                    }
                    R.id.radio_week_k -> {
                        showHideFragment(
                            mFragments[1]
                        )
                        viewModel.relayChartType.accept(
                            KChartType.WEEK
                        )
                        AnalyticService.logIndexSubChartChangeEvent(
                            indexType,
                            IndexSubChartType.WeekK
                        )
                    }
                }
            }
        // Back goes to the host activity; if the fragment has no activity, the click does nothing.
        requireView().findViewById<ImageView>(
            R.id.imageButton_back
        ).setOnClickListener { activity?.onBackPressed() }
    }

    /**
     * Forwards the fragment's shown and hidden state so the view model can act on it.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        viewModel.onVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the current subscriptions but leaves the container usable, so bindData
        // can add new ones if the view is created again.
        disposables.clear()
    }
}
