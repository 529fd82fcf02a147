/*
 * Reads a verify code from an SMS through the SMS User Consent flow. registerReceiver listens for
 * the retrieved broadcast, and the receiver hands the consent intent to the activity. The activity
 * passes that intent to handleSmsIntent, which shows the consent screen. The activity's
 * onActivityResult then calls this object's onActivityResult, which pulls the code out of the
 * message. unregisterReceiver ends the listening.
 */
package com.privovio.loginlibrary.module.sms

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.privovio.loginlibrary.module.callback.IHandleSmsBroadcast

/**
 * Receives the SMS User Consent broadcast of Google Play services and hands its consent intent
 * to the activity.
 */
class SmsMessageConsentReceiver(private val handler: IHandleSmsBroadcast) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, as is a broadcast that has no Intent under the consent key.
        if (intent.action != SmsVerifyUtil.SMS_RETRIEVED_ACTION) return
        val consent = intent.extras?.get(SmsVerifyUtil.EXTRA_CONSENT_INTENT) as? Intent ?: return
        handler.handleIntent(consent)
    }
}

/**
 * The SMS verify code: the consent receiver's registration, the consent screen, and the code
 * read from the message the member let through.
 */
object SmsVerifyUtil {
    internal const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    internal const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"
    private const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
    private const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
    /**
     * The request code that ties the consent screen's result back to onActivityResult below.
     */
    private const val REQUEST_SMS_CONSENT = 4302
    private val CODE = Regex("\\d{4,8}")

    fun <T> registerReceiver(activity: T): SmsMessageConsentReceiver?
            where T : AppCompatActivity, T : IHandleSmsBroadcast {
        val receiver = SmsMessageConsentReceiver(activity)
        val filter = IntentFilter(SMS_RETRIEVED_ACTION)
        // From Android 13 a receiver of broadcasts from other apps must be flagged exported; the
        // permission argument admits only senders holding Play services' send permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(receiver, filter, SEND_PERMISSION, null)
        }
        return receiver
    }

    fun unregisterReceiver(receiver: SmsMessageConsentReceiver, activity: Activity) {
        // Android throws if this receiver is not registered on this activity.
        activity.unregisterReceiver(receiver)
    }

    fun handleSmsIntent(activity: Activity, consentIntent: Intent) {
        activity.startActivityForResult(consentIntent, REQUEST_SMS_CONSENT)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onCode: (String) -> Unit) {
        // Another request code, or a consent the member refused, ends here with no callback.
        if (requestCode != REQUEST_SMS_CONSENT || resultCode != Activity.RESULT_OK) return
        val message = data?.getStringExtra(EXTRA_SMS_MESSAGE) ?: return
        // Takes the first run of 4 to 8 digits: "code 123456." gives "123456", "1234567890" gives
        // "12345678", and "code 123" gives no call.
        CODE.find(message)?.let { onCode(it.value) }
    }
}
