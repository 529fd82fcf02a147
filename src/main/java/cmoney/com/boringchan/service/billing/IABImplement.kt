package cmoney.com.boringchan.service.billing

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Google 內部購物集件
 */
class IABImplement(iabActivity: Activity) {
    private val API_VERSION = 3
    private val HISTORY_API_VERSION = 6
    private val ITEM_TYPE_SUBSCRIPTION = "subs"

    // Key for the retrieving the SKUs from a query result
    private val ITEM_ID_LIST = "ITEM_ID_LIST"

    // Key for retrieving the response code from a query or purchase result
    private val RESPONSE_CODE = "RESPONSE_CODE"

    // Key for retrieving product information from a queryProductDetails
    private val DETAILS_LIST = "DETAILS_LIST"

    // Key for retrieving the buy intent from a purchase  flow
    private val RESPONSE_BUY_INTENT = "BUY_INTENT"

    // Key for retrieving the purchase data from a getPurchase result
    private val INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"

    // Key for retrieving the purchase continuation token from a getPurchase result
    private val INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"

    // Key for retrieving the purchase data from a purchase result
    private val INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"

    companion object {
        /**
         * Readable everywhere but assignable only inside this class.
         */
        var GOOGLE_PLAY_INTENT_CODE = 1234
            private set
    }

    private val activity: Activity = iabActivity
    private var clientConnectionListener: ServiceConnection? = null
    /**
     * The service is bound with this fixed listener, which forwards to whichever client listener
     * was set by the latest connect call.
     */
    private val connectionListener = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            clientConnectionListener?.onServiceDisconnected(name)
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            clientConnectionListener?.onServiceConnected(name, service)
        }
    }

    /**
     * Each call replaces the client listener, so only the most recent caller receives connection
     * callbacks.
     */
    fun connect(serviceConnection: ServiceConnection) {
        clientConnectionListener = serviceConnection
        // The package is set explicitly because Android rejects implicit intents for binding
        // services; only the Play Store app may answer this bind.
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        activity.bindService(intent, connectionListener, Context.BIND_AUTO_CREATE)
    }

    fun getPurchaseDataFromIntent(intent: Intent?): String? {
        // Returns null when there is no result intent or it carries no purchase data extra.
        return intent?.getStringExtra(INAPP_PURCHASE_DATA)
    }

    @Throws(IntentSender.SendIntentException::class)
    fun startIntentSenderForResult(
        pendingIntentSender: IntentSender,
        requestCode: Int
    ) {
        // An empty fill-in intent with zero flag mask, values and extra flags sends the pending
        // intent unchanged.
        activity.startIntentSenderForResult(
            pendingIntentSender, requestCode, Intent(), 0, 0, 0
        )
    }
}
