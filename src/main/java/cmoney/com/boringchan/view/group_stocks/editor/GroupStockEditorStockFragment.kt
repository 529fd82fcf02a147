/*
 * Edits the stock list of the currently selected group, with one tab per group taken from a view
 * model shared across the activity. Each emission of the group stream rebuilds the tabs and
 * re-selects the one whose docNo matches the view model's current docNo. Selecting a tab asks the
 * view model to switch groups, which then pushes the filtered symbols back through LiveData into
 * the adapter. Drag-end and delete events from the adapter go back to the view model for the
 * current docNo. Rx subscriptions share one CompositeDisposable that is cleared in onDestroyView,
 * while LiveData observers follow viewLifecycleOwner.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utils.SortingHelper
import cmoney.com.boringchan.utils.sdpToPx
import cmoney.com.boringchan.utils.sspToDp
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel

import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GroupStockEditorStockFragment : BaseFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so this fragment shares group state
     * with the other fragments that use it.
     */
    internal val viewModel: GroupStockMainViewModel by sharedViewModel()

    private val editorAdapter = TargetsEditorAdapter()
    /**
     * It is cleared rather than disposed, so it can still accept new subscriptions if the view is
     * created again.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance(): GroupStockEditorStockFragment {
            return GroupStockEditorStockFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_group_stock_editor_stock, container, false)
        setView(view)
        return view
    }

    private fun setView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Tells the RecyclerView that content changes never resize the list itself, which saves
        // extra layout passes.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager =
            LinearLayoutManager(
                recyclerView.context, LinearLayoutManager.VERTICAL, false
            )
        editorAdapter.attachRecycleView(recyclerView)
        recyclerView.adapter = editorAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // bindData runs before setListener. If the group stream emits as soon as it is subscribed,
        // those first tab selections happen before the selection listener exists and do not call
        // switchCustomGroup.
        bindData()
        setListener()
    }

    private fun bindData() {
        viewModel.observableGroupInfo //訂閱群組
            .subscribe {
                val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
                tabLayout.removeAllTabs() //把tab清空 群組變化時才不會出現緩存但不存在的群組

                var tab: TabLayout.Tab? = null
                // This is read once per emission, so matching uses whatever docNo is current when
                // the group list arrives.
                val currentDocNo = viewModel.relayCurrentDocNo.value
                it.forEach groupName@{ customTargets ->
                    val t = tabLayout.newTab().apply {
                        tag = customTargets.docNo
                        text = customTargets.docName
                    }
                    //update current tab when tabs changed
                    val docNo = customTargets.docNo
                    // Example: with groups whose docNo values are 3, 7 and 9 and a current docNo
                    // of 7, the second tab is kept for selection. If nothing matches or no docNo
                    // is current, no explicit select happens. Because addTab selects the first tab
                    // added to an empty layout, a listener that is already attached first switches
                    // to the first group.
                    if (currentDocNo != null && docNo == currentDocNo) {
                        tab = t
                    }
                    tabLayout.addTab(t)
                }

                tab?.select()
            }.addTo(disposables)


        viewModel.liveDataFilteredSymbols.observe(viewLifecycleOwner, Observer {
            it?.let { targets ->
                editorAdapter.targets = targets.toMutableList()
                editorAdapter.notifyDataSetChanged()
            }
        })

        viewModel.liveDataGroupEmptyLabelVisibility.observe(viewLifecycleOwner, Observer {
            it?.let {
                // The emitted value is used directly as a View visibility constant.
                requireView().findViewById<TextView>(R.id.tv_empty_label).visibility = it
            }
        })
    }

    private fun setListener() {

        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    ((tab?.tag)?.let { it as? Int })?.let {
                        viewModel.switchCustomGroup(it)
                    }
                }
            })

        requireView().findViewById<Button>(R.id.btn_add).apply {
            // throttleFirst keeps only the first tap in each one-second window. Within this
            // subscription a tap only records the two analytics events.
            this.toRxClick()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    AnalyticService.setAddingGroupStockPort(AnalyticService.FromPage.GROUP_STOCK)
                    AnalyticService.editGroupStock(AnalyticService.CustomGroupEditEnum.ADD_CUSTOM_STOCK)
                }.addTo(disposables)
        }

        // This expects a current docNo whenever a drag finishes, and saves the reordered list
        // against that group.
        editorAdapter.dragEndResult.subscribe { newOrderList ->
            viewModel.updateGroupStockOrdinal(viewModel.relayCurrentDocNo.value!!, newOrderList)
        }.addTo(disposables)

        // Taps that come within 800 ms of the last accepted one are dropped, so a double tap opens
        // only one confirmation dialog.
        editorAdapter.deleteClickSubject.throttleFirst(800, TimeUnit.MILLISECONDS)
            .subscribe {symbol->
                MessageDialog(requireContext())
                    .setTitle(null)
                    .apply {
                        setMessage(getString(R.string.accept_delete))
                        // After the text is set, the dialog's own message view is restyled: scaled
                        // text size, grey colour, bold face and a minimum height.
                        dialogView.findViewById<TextView>(R.id.textViewMessage).apply {
                            setTextSize(sspToDp(context, R.dimen._19ssp))
                            setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.grey_505050
                                )
                            )
                            setTypeface(
                                typeface,
                                Typeface.BOLD
                            )
                            setMinHeight(sdpToPx(context, R.dimen._120sdp).toInt())
                        }
                        // The cancel button has no action, so deletion happens only through the
                        // confirm button.
                        addButton(
                            getString(R.string.cancel),
                            MessageDialog.ButtonStyle.CANCEL
                        )
                        addButton(
                            getString(R.string.confirm),
                            MessageDialog.ButtonStyle.DEFAULT
                        ) {
                            // The group and code are read when confirm is pressed, so the stock is
                            // removed from the group that is current at that moment.
                            viewModel.deleteGroupStock(
                                viewModel.relayCurrentDocNo.value!!,
                                symbol.code
                            )
                        }
                    }.create().show()
            }.addTo(disposables)
    }




    override fun onSupportVisible() {
        super.onSupportVisible()
        // Fragmentation calls this whenever the fragment becomes visible, including when the host
        // shows it through showHideFragment.
        viewModel.onVisible()
    }

    override fun onSupportInvisible() {
        // The sort goes back to CUSTOM before the base class and the view model handle the page
        // being hidden.
        viewModel.clickSortingMethod(SortingHelper.SortingMethod.CUSTOM)
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    override fun onDestroyView() {
        // Rx subscriptions are cleared before the view is torn down so they stop touching it.
        // LiveData observers detach on their own through viewLifecycleOwner.
        disposables.clear()
        super.onDestroyView()
    }
}
