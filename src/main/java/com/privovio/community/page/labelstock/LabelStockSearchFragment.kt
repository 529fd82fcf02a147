/*
 * Lets the user search for stocks and tag one onto the post being written. Typed text goes to the
 * search view model, whose published tag set is copied into a list for the adapter. A picked row
 * calls back into labelStock through a weak reference. That call hands the tag to the new-post
 * view model, which is shared with the host. The host reaches the same instance for closing this
 * screen and for the tagging result, and a successful result shows a toast.
 */
package com.privovio.community.page.labelstock

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.observe
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.privovio.community.R
import com.privovio.community.di.COMMUNITY_LABEL_STOCK_SEARCH_VIEWMODEL
import com.privovio.community.di.COMMUNITY_NEW_POST_VIEWMODEL
import com.privovio.community.model.labelstock.ILabelStock
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.page.newpost.NewPostViewModel
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.tools_android.extension.hideKeyBoard
import com.privovio.tools_android.extension.showKeyBoard
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.community_fragment_label_stock.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements ILabelStock so the adapter can report the chosen row back through labelStock.
 */
class LabelStockSearchFragment : LoggerFragment(), ILabelStock {

    companion object {
        const val TAG = "LabelStockSearchFragment"
        fun newInstance(): LabelStockSearchFragment {
            return LabelStockSearchFragment()
        }
    }

    /**
     * 發文使用的 ViewModel
     */
    private val newPostViewModel: NewPostViewModel by sharedViewModel(COMMUNITY_NEW_POST_VIEWMODEL)

    /**
     * 標註股票使用的 ViewModel
     */
    private val labelSearchViewModel: LabelStockSearchViewModel by viewModel(
        COMMUNITY_LABEL_STOCK_SEARCH_VIEWMODEL
    )

    /**
     * Assigned in initLabelStockSearchRecyclerView, and the showStockTags observer relies on it.
     */
    private lateinit var labelSearchAdapter: LabelStockSearchAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.community_fragment_label_stock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters here: the adapter must exist before observeViewModel registers
        // observers that submit lists to it.
        initToolbar()
        initEditTextCallback()
        initLabelStockSearchRecyclerView()
        observeViewModel()
    }

    private fun initToolbar() {
        label_stock_search_toolbar.setNavigationIcon(R.drawable.community_ic_back)
        // Hides the keyboard only while the fragment is attached to an activity, then asks the
        // shared view model to close the search.
        label_stock_search_toolbar.setNavigationOnClickListener {
            activity?.let {
                it.hideKeyBoard(label_stock_search_editText)
            }
            newPostViewModel.closeLabelStockSearch()
        }
    }

    private fun initEditTextCallback() {
        // Every edit, including clearing the field, triggers a new search, and the text passed on
        // may be null.
        label_stock_search_editText.doAfterTextChanged { text: Editable? ->
            labelSearchViewModel.searchStockTag(text)
        }
        // Opens the keyboard at once so the user can start typing.
        requireActivity().showKeyBoard(label_stock_search_editText)
    }

    private fun initLabelStockSearchRecyclerView() {
        label_stock_search_recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter holds this fragment only through a weak reference when calling back.
        labelSearchAdapter = LabelStockSearchAdapter(labelStockListener = WeakReference(this))
        label_stock_search_recyclerView.adapter = labelSearchAdapter

        val drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.community_shape_label_stock_search_divider,
            null
        )
        // Dividers are added only if the drawable resolves, so a missing resource leaves the list
        // without dividers.
        drawable?.let {
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).also {
                it.setDrawable(drawable)
                label_stock_search_recyclerView.addItemDecoration(it)
            }
        }
    }

    private fun observeViewModel() {
        // Errors are observed, but nothing is done with them.
        labelSearchViewModel.error
            .observe(viewLifecycleOwner) {
            }

        // Null emissions are skipped, and the emitted collection is copied with toList before
        // being submitted to the adapter.
        labelSearchViewModel.showStockTags
            .observe(viewLifecycleOwner) { setList ->
                setList?.let { labelSearchAdapter.submitList(it.toList()) }
            }

        // The first load starts after both search observers have been attached.
        labelSearchViewModel.fetchStockTags()

        // Only a successful result shows a toast with the stock key and name, so a failed tagging
        // gives no feedback here.
        newPostViewModel.labelStockResult.observe(this, Observer {
            it?.let { result ->
                if (result.isSuccess) {
                    Toast.makeText(
                        requireContext(),
                        getString(
                            R.string.community_label_stock_result_toast,
                            result.stockTag.stockKey,
                            result.stockTag.stockName
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Forwards the tag to the shared view model, which produces the labelStockResult observed
     * above.
     */
    override fun labelStock(stockTag: StockTag) {
        newPostViewModel.labelStock(stockTag)
    }
}
