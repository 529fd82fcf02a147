/*
 * The failures a purchase can end in, kept as one sealed hierarchy so a when over them can be
 * exhaustive. Every kind except Google.Error is a singleton object, matched with is or ==, and
 * each carries a fixed English message.
 */
package com.privovio.purchase.model.exception

/**
 * 購買失敗的原因：後台（公司、商品）或 Google 商店回應的錯誤
 */
sealed class PurchaseException(message: String) : Exception(message) {
    /** 公司尚未申請購買服務 */
    object CompanyNotApply : PurchaseException("company has not applied for billing")

    /** 後台商品列表沒有此商品 */
    object CompanyProductNotExist : PurchaseException("company product does not exist")

    /** 商店沒有此商品 */
    object GoogleProductNotExist : PurchaseException("store product does not exist")

    /**
     * Google BillingClient 的回應碼（BillingResponseCode）
     */
    sealed class Google(message: String) : PurchaseException(message) {
        /**
         * The only kind that carries data. As a data class, two errors are equal when both code
         * and debug message match. Code 99 with "x" reads "billing error 99: x".
         */
        data class Error(val code: Int, val debugMessage: String) : Google("billing error $code: $debugMessage")
        object DeveloperError : Google("developer error")
        object BillingUnavailable : Google("billing unavailable")
        object ServiceUnavailable : Google("service unavailable")
        object ItemUnavailable : Google("item unavailable")
        object ItemAlreadyOwned : Google("item already owned")
        object ItemAlreadyNotOwned : Google("item not owned")
        object FeatureNotSupported : Google("feature not supported")
        object ServiceDisconnected : Google("service disconnected")
        object ServiceTimeout : Google("service timeout")
        object UserCancel : Google("user canceled")
    }
}
