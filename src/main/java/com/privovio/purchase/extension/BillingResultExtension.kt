/*
 * Maps a BillingResult's response code to the PurchaseException.Google kind that names it, so
 * store failures can be thrown or reported as one sealed type.
 */
package com.privovio.purchase.extension

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.privovio.purchase.model.exception.PurchaseException.Google

/**
 * The failure that a non-OK [BillingResult] stands for; a code without its own kind (ERROR, or an
 * unknown one) becomes [Google.Error] with the code and debug message.
 */
fun BillingResult.asException(): Google = when (responseCode) {
    // Callers check for OK first. An OK code has no branch of its own and would come back as
    // Google.Error carrying that code.
    BillingResponseCode.DEVELOPER_ERROR -> Google.DeveloperError
    BillingResponseCode.BILLING_UNAVAILABLE -> Google.BillingUnavailable
    BillingResponseCode.SERVICE_UNAVAILABLE -> Google.ServiceUnavailable
    BillingResponseCode.ITEM_UNAVAILABLE -> Google.ItemUnavailable
    BillingResponseCode.ITEM_ALREADY_OWNED -> Google.ItemAlreadyOwned
    BillingResponseCode.ITEM_NOT_OWNED -> Google.ItemAlreadyNotOwned
    BillingResponseCode.FEATURE_NOT_SUPPORTED -> Google.FeatureNotSupported
    BillingResponseCode.SERVICE_DISCONNECTED -> Google.ServiceDisconnected
    BillingResponseCode.SERVICE_TIMEOUT -> Google.ServiceTimeout
    BillingResponseCode.USER_CANCELED -> Google.UserCancel
    else -> Google.Error(responseCode, debugMessage)
}
