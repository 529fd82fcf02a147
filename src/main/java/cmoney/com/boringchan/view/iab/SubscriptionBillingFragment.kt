/*
 * Shows the subscription upgrade screen and drives purchases through a PurchasingViewModel. Once
 * the activity is created, it observes the view model's paid state and authority events, wires the
 * buttons, and then opens the billing connection. onDestroyView ends that connection, so the
 * connection lasts as long as the view. The paid state decides which view groups are visible.
 * Purchase, recovery and contact clicks call the view model or the browser and log an analytics
 * event. Every authority event opens a dialog.
 */
package cmoney.com.boringchan.view.iab

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.openUrlInBrowser
import cmoney.com.boringchan.model.api.AuthorityEvent
import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.utility.MessageDialog
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation
import cmoney.com.boringchan.viewModel.PurchasingViewModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SubscriptionBillingFragment : BaseFragment() {

    companion object {
        fun newInstance() =
            SubscriptionBillingFragment()
    }

    /**
     * Koin resolves it on first access, so the view model is created when onActivityCreated first
     * touches it.
     */
    internal val purchasingViewModel: PurchasingViewModel by lazy {
        getViewModel<PurchasingViewModel>()
    }
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_subscription_billing_fragment, container, false)
    }

    /**
     * Runs after the view exists, which bindData and setListener need because they look up views
     * through requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindData()
        setListener()
        purchasingViewModel.startConnection(requireActivity())
    }

    private fun bindData() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. Paid users see
        // the disable group, and the recovery button turns INVISIBLE, which keeps its layout
        // space, unlike GONE.
        purchasingViewModel.liveIsUserPaid.observe(viewLifecycleOwner, Observer<Boolean> {
            if (it) {
                requireView().findViewById<Group>(R.id.upgrade_enable_group).visibility = View.GONE
                requireView().findViewById<Group>(R.id.upgrade_disable_group).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.recovery_button).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<Group>(R.id.upgrade_enable_group).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.upgrade_disable_group).visibility = View.GONE
                requireView().findViewById<Button>(R.id.recovery_button).visibility = View.VISIBLE
            }
        })

        // Any event that is not Success shows the same fixed failure dialog, whatever its subtype.
        // Success shows the authorization's expire time wrapped in square brackets.
        purchasingViewModel.authorityEvent.observe(viewLifecycleOwner){
            if(it is AuthorityEvent.Success){
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.expTime)
                    .setMessage("[${it.authorization.expireTime}]")
                    .setNegativeButton(R.string.confirm, null)
                    .create()
                    .show()
            }else{
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.expTime)
                    .setMessage("購買未成功，如確認已購買請點選下方\n買完沒增加權限")
                    .setNegativeButton(R.string.confirm, null)
                    .create()
                    .show()
            }
        }
    }

    private fun setListener() {
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }
        requireView().findViewById<Button>(R.id.upgrade_button).setOnClickListener {
            // The purchase starts before the click is logged. Only the monthly subscription
            // product is requested from this button.
            purchasingViewModel.purchase(requireActivity(), PurchasingViewModel.MONTH_SUBSCRIPTION)
            AnalyticService.logIAPEvent(AnalyticService.IAPEvent.ClickUpgrade)
        }

        requireView().findViewById<Button>(R.id.contact_button).setOnClickListener {
            openUrlInBrowser("https://line.me/R/ti/p/%40example")
            AnalyticService.logIAPEvent(AnalyticService.IAPEvent.ClickContact)
        }

        // The click is logged as soon as the button is pressed, whether or not the user goes on to
        // confirm. recoveryPurchase runs only from the confirm button, and cancel just closes the
        // dialog.
        requireView().findViewById<Button>(R.id.recovery_button).setOnClickListener {
            AnalyticService.logIAPEvent(AnalyticService.IAPEvent.ClickRecovery)
            val dialog = MessageDialog(it.context)
                .setTitle(getString(R.string.recovery_purchase_title))
                .setMessage(getString(R.string.recovery_purchase_message))
            dialog.addButton(getString(R.string.cancel), MessageDialog.ButtonStyle.CANCEL)
            dialog.addButton(getString(R.string.confirm), MessageDialog.ButtonStyle.DEFAULT) {
                purchasingViewModel.recoveryPurchase()
            }
            dialog.create().show()
        }
    }

    /**
     * Ends the billing connection opened in onActivityCreated, so every view creation pairs one
     * startConnection with one endConnection.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
        purchasingViewModel.endConnection()
    }
}
