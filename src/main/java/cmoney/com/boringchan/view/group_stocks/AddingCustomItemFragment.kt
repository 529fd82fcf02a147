/*
 * Shows a full-screen dialog where the user picks one group from a list of single-choice
 * checkboxes, to add one stock to that group. The stock id and a group number are passed in the
 * arguments bundle, and the view-model factory reads them. The view model then sends a title, a
 * preselected position and the group list, and the fragment copies these into the adapter.
 * Confirming passes the adapter's current selection to the view model and to the target fragment,
 * then closes the dialog.
 */
package cmoney.com.boringchan.view.group_stocks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.liqi.com.library.cmoney.client.model.CustomTargets

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toRxClick

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

class AddingCustomItemFragment : DialogFragment() {
    companion object {
        /**
         * The keys written here must match the ones read in onActivityCreated, or the view model
         * gets a null id and a default group number.
         */
        fun newInstance(stockId: String, docNo: Int): AddingCustomItemFragment = AddingCustomItemFragment()
            .apply {
                arguments = Bundle().apply {
                    putString("BundleKey:Id", stockId)
                    putInt("BundleKey:DocNo", docNo)
                }
            }
    }

    private lateinit var viewModel: AddingCustomItemViewModel
    private val disposables = CompositeDisposable()

    private val adapter: SingleSelectAdapter by lazy { SingleSelectAdapter(emptyList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adding_custom_item_fragment, container, false)
            .apply {
                setView(this)
            }
    }

    private fun setView(view : View){
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val itemDecoration =  DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(view.context, R.drawable.list_divider)?.let { itemDecoration.setDrawable(it) }
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)


    }

    override fun onActivityCreated(savedInstanceState: Bundle?)  {
        super.onActivityCreated(savedInstanceState)
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // With no arguments bundle, both values reach the view model as null. With a
                // bundle but no group number stored, the number becomes 0. Without an attached
                // activity there is no application, so creation throws.
                return AddingCustomItemViewModel(arguments?.getInt("BundleKey:DocNo", 0), arguments?.getString("BundleKey:Id"), this@AddingCustomItemFragment.activity?.application
                    ?: throw NullPointerException()) as T
            }

        }
        viewModel = ViewModelProviders.of(this, factory).get(AddingCustomItemViewModel::class.java)
        // bindData and setListener both look up views, and these exist by now because onCreateView
        // has already run.
        bindData()
        setListener()
    }

    private fun bindData() {
        // A BehaviorSubject replays its latest value, so this subscription still fills the dialog
        // if the view model emitted before it was made.
        viewModel.data
            .subscribe {data ->
                this@AddingCustomItemFragment.view?.let {
                    it.findViewById<TextView>(R.id.title_textView).text = data.title
                    adapter.selectedPosition = data.selectedPosition
                    adapter.data = data.groupInfo
                    adapter.notifyDataSetChanged()
                }
            }.addTo(disposables)
    }

    private fun setListener() {
        view?.let {
            it.findViewById<Button>(R.id.cancel_button)
                .toRxClick()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    dismissAllowingStateLoss()
                }.addTo(disposables)
            it.findViewById<Button>(R.id.confirm_radioButton)
                .toRxClick()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    viewModel.addTarget(adapter.selectedPosition)
                    // The view model is told first, so the group is updated before the caller gets
                    // the index. The target fragment receives request code 9004 and the selected
                    // index under the index key.
                    targetFragment?.onActivityResult(9004, Activity.RESULT_OK, Intent().putExtra("BundleKey:Index", adapter.selectedPosition))
                    dismissAllowingStateLoss()
                }.addTo(disposables)
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose keeps the container usable if the view is created again and
        // new subscriptions are added.
        disposables.clear()
        super.onDestroyView()
    }

    class SingleSelectAdapter(var data: List<CustomTargets>) : RecyclerView.Adapter<SingleSelectAdapter.CheckBoxViewHolder>() {
        /**
         * Null means no row is checked. The view model normally sets this to the matching group or
         * to 0.
         */
        var selectedPosition: Int? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckBoxViewHolder {
            return CheckBoxViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_single_select_target, parent, false))
        }

        class CheckBoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val checkBox: CheckBox
                get() = view.findViewById(R.id.checkBox)
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: CheckBoxViewHolder, position: Int) {
            holder.checkBox.text = data[position].docName
            holder.checkBox.isChecked = position == selectedPosition
            // Each listener captures the position it was bound at. Redrawing every row unchecks
            // the previous choice, so at most one box stays checked.
            holder.checkBox.setOnClickListener {
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }
}
