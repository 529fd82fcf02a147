/*
 * Describes a purchasable product that Gson reads from JSON using the key names in the
 * SerializedName annotations. Purchase and product types arrive as raw integer codes, and
 * getGooglePurchaseType turns the purchase code into an enum.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * packageName and cmoneyProductTypeCode have no defaults, so Kotlin callers must always pass them.
 */
class ProductInfo(
    @SerializedName("MobileProductSn")
    var mobileProductCode: Int = 0,
    @SerializedName("ProductId")
    var productId: String = "",

    @SerializedName("ProductName")
    var name: String = "",

    @SerializedName("AppId")
    var appId: Int = 0,

    @SerializedName("Device")
    var deviceCode: Int = 0,

    @SerializedName("PurchaseType")
    var googlePurchaseTypeCode: Int = 0,

    @SerializedName("PurchaseAuthType")
    var purchaseAuthCode: Int = 0,

    @SerializedName("Price")
    var price: Double = 0.toDouble(),

    @SerializedName("PackageName")
    var packageName: String,

    @SerializedName("ProductType")
    var cmoneyProductTypeCode: Int
) {


    /**
     * Each code equals a googlePurchaseTypeCode value; UNKNOWN's -1 only marks codes outside 0 to
     * 4.
     */
    enum class GooglePurchaseType(val code: Int) {
        UNKNOWN(-1),
        NonSpecified(0),
        Consumable(1),
        NonConsumable(2),
        RenewableSubscriptions(3),
        NonRenewableSubscriptions(4)
    }


    /**
     * No method here converts cmoneyProductTypeCode to this enum, so callers compare it with code
     * themselves.
     */
    enum class CmoneyProductType(val code: Int) {
        NONE(0),
        SUB(888003)
    }

    /**
     * Matches integer literals rather than each constant's code, so a new constant also needs a
     * new branch here; for example 3 gives RenewableSubscriptions, and 7 gives UNKNOWN.
     */
    fun getGooglePurchaseType(): GooglePurchaseType {
        return when (googlePurchaseTypeCode) {
            0 -> GooglePurchaseType.NonSpecified
            1 -> GooglePurchaseType.Consumable
            2 -> GooglePurchaseType.NonConsumable
            3 -> GooglePurchaseType.RenewableSubscriptions
            4 -> GooglePurchaseType.NonRenewableSubscriptions
            else -> GooglePurchaseType.UNKNOWN
        }
    }

    override fun toString(): String {
        // Prints each field on its own line, labelled with its JSON key, with newlines at both
        // ends.
        return "\nMobileProductSn: " + mobileProductCode +
                "\nProductId: " + productId +
                "\nProductName: " + name +
                "\nAppId: " + appId +
                "\nDevice: " + deviceCode +
                "\nPurchaseType: " + googlePurchaseTypeCode +
                "\nPurchaseAuthType: " + purchaseAuthCode +
                "\nPrice: " + price +
                "\nPackageName: " + packageName +
                "\nProductType: " + cmoneyProductTypeCode +"\n"
    }
}
