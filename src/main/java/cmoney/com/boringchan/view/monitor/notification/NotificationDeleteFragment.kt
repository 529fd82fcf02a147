/*
 * Lists monitor notifications in delete mode and asks the user to confirm deletions through a
 * message dialog. The view model comes from the activity, so its state is shared with other
 * screens of that activity. This page subscribes to its notification list, which fills the
 * adapter, and to its delete-mode stream, which decides the dialog shown. The navigation buttons
 * only forward requests to the view model, so a dialog appears when deleteMode emits, not directly
 * on click. Subscriptions are made in onActivityCreated and cleared in onDestroyView.
 */
package cmoney.com.boringchan.view.monitor.notification

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.sdpToPx
import cmoney.com.boringchan.utils.sspToDp
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.viewModel.MonitorNotificationViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** 監控通知刪除頁面 */
class NotificationDeleteFragment : BaseFragment() {

	companion object {

		//region public method

		fun newInstance() = NotificationDeleteFragment()

		//endregion public method
	}

	//region field

	/** viewmodel */
	private lateinit var viewModel: MonitorNotificationViewModel

	/** adapter */
	private val adapter = Notificationadapter()

	/** Disposable */
	private val disposable = CompositeDisposable()

	//endregion field

	//region public method

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val view = inflater.inflate(R.layout.fragment_notification_delete, container, false)
		setView(view)

		return view
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Must be assigned before bindData, setListener and back handling, since all of them read
		// this lateinit field.
		viewModel =
			ViewModelProvider(requireActivity()).get(MonitorNotificationViewModel::class.java)
		bindData()
		setListener()
	}

	override fun onBackPressedSupport(): Boolean {
		// Runs on the activity-scoped view model, which outlives this page, before the default
		// back handling leaves it.
		viewModel.recoverDataChecked()
		return super.onBackPressedSupport()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// clear() drops the subscriptions but leaves the container usable, so a recreated view can
		// add new ones in the next onActivityCreated.
		this.disposable.clear()
	}

	//endregion public method

	//region private method

	/**
	 * 設置畫面
	 */
	private fun setView(view: View) {
		view.findViewById<Navigation>(R.id.navigation)
			.title = getString(R.string.monitor_notification)
		view.findViewById<RecyclerView>(R.id.recyclerView)
			.layoutManager = LinearLayoutManager(view.context)
		adapter.apply {
			editMode = MonitorNotificationViewModel.EditMode.Delete
		}
		view.findViewById<RecyclerView>(R.id.recyclerView)
			.adapter = this.adapter
	}

	/** 資料綁定 */
	private fun bindData() {
		this.viewModel.relayMonitorNotifications
			.subscribe {
				// Each emission replaces the whole adapter list; that list is what the right
				// navigation button later sends for checked deletion.
				this.adapter.datas = it
			}
			.addTo(this.disposable)
		this.viewModel.deleteMode
			.subscribe { mode ->
				this.context?.let { context ->
					MessageDialog(context)
						.apply {
							setTitle(null)
							// The message view is restyled before any message is set, so the
							// confirm prompts and the empty-selection notice share the bold grey
							// look.
							val textView = this.dialogView.findViewById<TextView>(R.id.textViewMessage)
							textView.apply {
								textSize = sspToDp(textView.context, R.dimen._18ssp)
								setTextColor(
									ContextCompat.getColor(
										textView.context,
										R.color.grey_505050
									)
								)
								setTypeface(textView.typeface, Typeface.BOLD)
								minHeight = sdpToPx(textView.context, R.dimen._120sdp).toInt()
							}

							// All and Checked share one cancel and confirm pair and differ only in
							// message; EmptyChecked shows a notice whose single confirm button
							// runs an empty action.
							when (mode) {
								Enums.ListItemDeleteMode.All, Enums.ListItemDeleteMode.Checked -> {
									val message = when (mode) {
										Enums.ListItemDeleteMode.Checked -> R.string.confirm_delete_checked
										else -> R.string.confirm_delete_all
									}
									setMessage(getString(message))
									addButton(
										getString(R.string.cancel),
										MessageDialog.ButtonStyle.CANCEL
									) {
										this.dialog?.dismiss()
									}
									addButton(
										getString(R.string.confirm),
										MessageDialog.ButtonStyle.DEFAULT
									) {
										viewModel.deleteNotifications()
									}
								}
								Enums.ListItemDeleteMode.EmptyChecked -> {
									setMessage(getString(R.string.must_select_one_record))
									addButton(
										getString(R.string.confirm),
										MessageDialog.ButtonStyle.DEFAULT
									) {

									}
								}
								else -> Unit
							}
						}
						.create()
						.show()
				}
			}
			.addTo(this.disposable)
	}

	/** 監聽 */
	private fun setListener() {
		requireView().findViewById<Navigation>(R.id.navigation)
			.leftButtonClickListener = View.OnClickListener {
				activity?.onBackPressed()
			}
		requireView().findViewById<Navigation>(R.id.navigation)
			.rightButtonClickListener = View.OnClickListener {
				// Passes the adapter's current list, the one last received from
				// relayMonitorNotifications.
				viewModel.confirmDeleteChecked(adapter.datas)
			}
		requireView().findViewById<Navigation>(R.id.navigation)
			.rightText2ClickListener = View.OnClickListener {
				viewModel.confirmDeleteAll()
			}
	}
	//endregion private method
}
