/*
 * Shows the user's stock groups in a list and lets them rename, add and delete groups through
 * dialogs. Group data comes from the shared GroupStockMainViewModel's observableGroupInfo and
 * replaces the adapter's whole list. Rename and delete requests come from the adapter's subjects,
 * and add requests come from btn_add. Each confirmed action is passed to the view model. All
 * subscriptions go into one CompositeDisposable, which is cleared when the view is destroyed.
 */
package cmoney.com.boringchan.view.group_stocks.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.toRxClick
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.viewModel.GroupStockMainViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_group_stock_editor_group.*
import kotlinx.android.synthetic.main.view_edittext_forgot_psw.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.concurrent.TimeUnit

class GroupStockEditorGroupFragment : BaseFragment(){

    companion object {
        fun newInstance(): GroupStockEditorGroupFragment {
            val fragment = GroupStockEditorGroupFragment()
            return fragment
        }
    }

    private val editorAdapter = GroupEditorAdapter()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so it is the same instance the
     * activity's other fragments use.
     */
    internal val viewModel by sharedViewModel<GroupStockMainViewModel>()

    /**
     * Holds every subscription made in bindData and setListener; it is cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_group_stock_editor_group, container,false)
        setView(view)
        return view
    }


    private fun setView(view : View){
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            //如果item寬高不變，設定可以重新獲得RecyclerView大小
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = editorAdapter
        }

    }

    /**
     * Runs after onCreateView, so the adapter is already attached and btn_add exists before
     * bindData and setListener subscribe.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        bindData()
        setListener()
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions so no callback touches the destroyed view.
        // The container stays usable, so a recreated view can add new subscriptions.
        disposables.clear()
        super.onDestroyView()
    }

    private fun bindData(){
        viewModel.observableGroupInfo.subscribe {
            // Each emission replaces the whole list, and notifyDataSetChanged then redraws every
            // row without diffing.
            editorAdapter.data = it
            editorAdapter.notifyDataSetChanged()
        }.addTo(disposables)
    }

    private fun setListener(){
        // Shared by rename and add. It takes a title, a message and a callback that receives the
        // text typed into the dialog's edit field.
        val showInputDialog : (String,String,((String)-> Unit)) -> Unit = { title , msg , onConfirm->
            MessageDialog(requireContext())
                .setTitle(title)
                .setMessage(msg)
                .apply {
                    val view = LayoutInflater.from(context).inflate(R.layout.view_edittext_forgot_psw,null).apply {
                        // The hint is read once, from relayCurrentDocName's current value, when
                        // the dialog is built; both rename and add show it.
                        editText.hint = viewModel.relayCurrentDocName.value
                    }
                    addCustomView(view,LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = requireContext().resources.getDimension(R.dimen._11sdp).toInt()
                    })

                    addButton(getString(R.string.cancel), MessageDialog.ButtonStyle.CANCEL)

                    addButton(getString(R.string.confirm),MessageDialog.ButtonStyle.DEFAULT){
                        // The text is read only when confirm is pressed and is passed on as typed,
                        // including an empty string.
                        onConfirm.invoke(view.editText.text.toString())
                    }
                }
                .create()
                .show()
        }

        //修改自選股群組名稱
        editorAdapter.subjectEditNameItem
            .subscribe{
                // it is the item the adapter emitted; its docNo tells the view model which group
                // to rename. Unlike add and delete, this stream has no throttle.
                showInputDialog(
                    getString(R.string.update_group_name_title),
                    getString(R.string.update_group_stock_name_msg)){ name->
                    viewModel.changeGroupName(it.docNo, name)
                }
            }.addTo(disposables)

        //新增自選股群組
        btn_add.toRxClick()
            .throttleFirst(1L,TimeUnit.SECONDS)
            .subscribe{
                // throttleFirst keeps the first tap and drops any further taps for one second, so
                // a quick double tap opens only one dialog.
                showInputDialog(
                    getString(R.string.add_group),
                    getString(R.string.input_group_name)){ name->
                    viewModel.addGroup( name)
                    // The analytics event is logged only on confirm, after addGroup has been
                    // called.
                    AnalyticService.editGroupStock(AnalyticService.CustomGroupEditEnum.ADD_CUSTOM_GROUP)

                }
            }.addTo(disposables)

        //刪除自選股群組
        editorAdapter.subjectDeleteItem
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribe{
                MessageDialog(requireContext())
                    .setTitle(null)
                    .apply {
                        setTitle(getString(R.string.delete_alert))
                        // The group's docName is filled into the formatted confirmation message.
                        setMessage(getString(R.string.format_accept_delete_group,it.docName))
                        addButton(getString(R.string.cancel), MessageDialog.ButtonStyle.CANCEL)
                        addButton(getString(R.string.confirm), MessageDialog.ButtonStyle.DEFAULT){
                            // The whole emitted item is passed to deleteGroup, and only after
                            // confirm is pressed.
                            viewModel.deleteGroup(it)
                        }
                    }
                    .create()
                    .show()
            }.addTo(disposables)
    }
}
