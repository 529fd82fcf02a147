package cmoney.com.boringchan

import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.isNotNullOrEmpty
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import cmoney.com.boringchan.model.DialogData
import cmoney.com.boringchan.network.GroupStockService
import cmoney.com.boringchan.service.BoringChanConfig
import cmoney.com.boringchan.service.billing.IAPHelper
import cmoney.com.boringchan.service.billing.IPassActivityResult
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.view.MainFragment
import cmoney.com.boringchan.view.launch.LaunchActivity
import cmoney.com.boringchan.view.launch.LoginCompositeDisposable
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.IAddEntryToCustomGroup
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * MainActivity UI主體
 *
 */
class MainActivity : SupportActivity(), IPassActivityResult, IAddEntryToCustomGroup {
    /**
     * 自選群組新增刪除股票的vm
     */
    private val customGroupOperationViewModel: CustomGroupOperationViewModel by viewModel {
        // Koin passes these two values to the view model's factory when the lazy delegate is first
        // read, so guid and authToken come from UserService at that moment; a null guid or token
        // becomes an empty string.
        parametersOf(
            MemberApiParam(
                appId = 9,
                guid = UserService.instance.guid.orEmpty(),
                authToken = UserService.instance.authToken.orEmpty()
            ),
            StockSourceType.TW
        )
    }

    /**
     * Holds the dialog subscription made in onResume; onPause clears it, so at most one
     * subscription is live while the activity is resumed.
     */
    private val notifyDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() does not return from onCreate, so the layout and fragment setup below still run
        // for this instance.
        if (UserService.instance.guid == null) {
            startActivity(Intent(this, LaunchActivity::class.java))
            finish()
        }
        setContentView(R.layout.fragment_container)
        // After a recreation the fragment manager restores MainFragment itself, so the root is
        // loaded only when none exists; this avoids stacking a second copy.
        if (findFragment(MainFragment::class.java) == null) {
            val args = Bundle()
            // The shortcut extra is copied unchanged into MainFragment's arguments under the same
            // key.
            if (intent.hasExtra("BundleKey:ShortCut")) {
                args.putSerializable(
                    "BundleKey:ShortCut",
                    intent.getSerializableExtra("BundleKey:ShortCut")
                )
            }
            loadRootFragment(R.id.fragment_container, MainFragment.newInstance(args))
        }

        // Registers this activity with IAPHelper; purchase results reach it through
        // resultPublisher, which onActivityResult feeds.
        IAPHelper.registerIABImplement(this)
        // The config is shared through the companion object, saved in every onPause and set to
        // null in onDestroy.
        config = BoringChanConfig().read()

        LoginCompositeDisposable.disposable.clear()
    }

    override fun onResume() {
        super.onResume()

        // A BehaviorSubject replays its latest value to each new subscriber, so every onResume
        // first receives the last DialogData posted, even one sent while paused.
        notifyDialogDataSender
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // An item passes only when both title and message are non-null and non-empty; for
                // example, a title with a null message is dropped.
                it.title.isNotNullOrEmpty() && it.message.isNotNullOrEmpty()
            }.subscribe {

                if (it.title == null && it.message == null) return@subscribe
                val builder = MessageDialog(this@MainActivity)
                    .setTitle(it.title)
                    .setMessage(it.message)
                // Buttons are added only for non-null titles, negative before positive, so a
                // dialog may end up with zero, one or two buttons.
                if (it.negativeTitle != null)
                    builder.addButton(
                        title = it.negativeTitle,
                        buttonStyle = MessageDialog.ButtonStyle.DEFAULT,
                        action = it.negativeAction
                    )
                if (it.positiveTitle != null) {
                    builder.addButton(
                        title = it.positiveTitle,
                        buttonStyle = MessageDialog.ButtonStyle.DEFAULT,
                        action = it.positiveAction
                    )
                }

                val dialog = builder.create()
                // The shared dialogs list holds the dialogs currently on screen: entries are added
                // when shown and removed on dismiss.
                dialog.setOnShowListener {
                    dialogs.add(dialog) //記錄被new的dialog
                }
                dialog.setOnDismissListener {
                    dialogs.remove(dialog) //dismiss 移除
                }

                //如果被finish則不彈跳出來,避免window leak
                if (isFinishing.not()) {
                    dialog.show()
                }
            }.addTo(notifyDisposable)
    }

    /**
     * The subscription is cleared before the reset value is pushed, so this activity never handles
     * that value itself.
     */
    override fun onPause() {
        notifyDisposable.clear()
        // The fresh DialogData becomes the value replayed at the next onResume, replacing the last
        // real dialog; the filter drops it if its title or message is null or empty.
        notifyDialogDataSender.onNext(DialogData()) //清除
        config?.save()
        super.onPause()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onDestroy() {
        config = null
        super.onDestroy()
    }

    /**
     * IAP 接收 onActivityResult
     */
    override val resultPublisher: PublishSubject<IPassActivityResult.Result> =
        PublishSubject.create()

    /**
     * Each result is forwarded with its request code, result code and data, so subscribers can
     * tell their own requests apart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultPublisher.onNext(IPassActivityResult.Result(requestCode, resultCode, data))
    }

    companion object {
        /**
         * 可以存 外部Config
         */
        var config: BoringChanConfig? = null

        /**
         * Runs once when MainActivity's class is initialized, before any instance is created.
         */
        init {
            System.loadLibrary("marboapp")
        }

        /**
         * 彈跳對話框的資料來源
         */
        val notifyDialogDataSender = BehaviorSubject.create<DialogData>()
        val dialogs = ArrayList<AlertDialog>()
    }

    override fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    ) {
        // Asks the view model to reload the groups, then adds commKey to group docNo through
        // GroupStockService; the other parameters are not used here.
        customGroupOperationViewModel.fetchCustomGroupFromServer()
        GroupStockService.instance.addingSingleTargetToTargetGroup(commKey, docNo)
    }

    override fun getCustomGroupData(): List<CustomGroupData> {
        // Reads the current value of the collection; when it is null, an empty list is returned.
        // For example, three groups produce three CustomGroupData in the same order.
        val customGroupList =
            GroupStockService.instance.groupInfoCollection.value
        if (customGroupList != null) {
            // docNo, docName and itemList are copied into CustomGroupData.
            return customGroupList.map {
                CustomGroupData(
                    docNo = it.docNo,
                    docName = it.docName,
                    stockList = it.itemList
                )
            }.toList()
        }
        return emptyList()
    }
}
