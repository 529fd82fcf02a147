/*
 * Search screen that sends each change of the search box text to SearchViewModel and shows the
 * results it emits in a RecyclerView. The result adapter is passed in through newInstance.
 * onActivityCreated sets up the list, subscribes to results and attaches the text listeners, in
 * that order. After the enter animation the box takes focus and raises the keyboard. Pending focus
 * work and the result subscription are dropped in onDestroyView, so neither can touch a view that
 * has been destroyed.
 */
package cmoney.com.boringchan.view

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.viewModel.SearchViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class OldSearchFragment : BaseFragment() {

    private lateinit var viewModel: SearchViewModel
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Supplied only by newInstance, and it has to be set before onActivityCreated because bindData
     * reads it from there on.
     */
    private lateinit var adapter: SearchResultAdapter
    /**
     * Built on the main thread during construction, so posted runnables run on the UI looper.
     */
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Obtained first, because bindData and setListeners both use the view model.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        setViews()
        bindData()
        setListeners()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // Runs 200 ms after the enter animation ends, then focuses the search box and shows the
        // keyboard.
        handler.postDelayed({
            requireView().findViewById<EditText>(R.id.search_editText).requestFocus()
            showSoftInput(requireView().findViewById<EditText>(R.id.search_editText))
        }, 200)
    }

    override fun onDestroyView() {
        // Removing the callbacks keeps the delayed focus task from calling requireView(), which
        // throws once the view is gone. clear() stops the result subscription for the same reason.
        handler.removeCallbacksAndMessages(null)
        disposable.clear()
        super.onDestroyView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Hides the keyboard whenever another fragment covers this one.
        hideSoftInput()
    }

    private fun setViews() {
        requireView().findViewById<RecyclerView>(R.id.search_results_recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView>(R.id.search_results_recyclerView).apply {
            setHasFixedSize(true)
        }
    }

    private fun bindData() {
        viewModel.searchResults
            .subscribe { results ->
                if (requireView().findViewById<RecyclerView>(R.id.search_results_recyclerView).adapter == null) {
                    requireView().findViewById<RecyclerView>(R.id.search_results_recyclerView).adapter =
                        adapter
                }
                // Each emission replaces the whole data set and redraws every row.
                adapter.updateData(results)
                adapter.notifyDataSetChanged()
            }.addTo(disposable)
    }

    private fun setListeners() {
        requireView().findViewById<EditText>(R.id.search_editText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Every keystroke sends the full current text to the view model, and a null sequence
            // is ignored.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s ?: return
                viewModel.searchTargets(s.toString())
            }

        })
        requireView().findViewById<Button>(R.id.clear_button).setOnClickListener {
            val editText = requireView().findViewById<EditText>(R.id.search_editText)
            // Clearing the text fires onTextChanged with an empty string, which in turn calls
            // searchTargets("").
            editText.text.clear()
        }
    }

    companion object {
        fun newInstance(adapter: SearchResultAdapter): OldSearchFragment {
            val fragment = OldSearchFragment()
            fragment.adapter = adapter
            return fragment
        }
    }

}
