/*
 * Requests product information for one CmoneyProductType, which defaults to NONE, from the IAP
 * check path. The Deserializer unwraps the response's ProductInfos array into a list of
 * ProductInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ProductInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class GetProductInfoRequest(productType: ProductInfo.CmoneyProductType = ProductInfo.CmoneyProductType.NONE): IISRequest.DataInterface<List<ProductInfo>> {

  /**
   * device is fixed at 2, productType is sent as the enum's code, and credentials come from
   * UserService.instance at construction.
   */
  override val params = listOf(
      "action" to IISRequest.Action.GET_PRODUCT_INFO.value,
      "guid" to UserService.instance.guid,
      "appId" to IISRequest.appId,
      "authToken" to UserService.instance.authToken,
      "device" to 2,
      "productType" to productType.code
  )

  override val deserializer: ResponseDeserializable<List<ProductInfo>> = Deserializer()
  override val path = IISRequest.Path.IAP_CHECK.value
  override val body: String? = null

  class Deserializer : IISResponseDeserializable<List<ProductInfo>> {

    /**
     * Matches a response shaped like an object whose ProductInfos key holds the list, and
     * SerializedName maps that key to productInfo.
     */
    private class ProductInfoGroup(@SerializedName("ProductInfos") val productInfo: List<ProductInfo>)

    /**
     * If ProductInfos is absent, Gson leaves productInfo null despite its non-null type, so this
     * nullable return can carry null.
     */
    override fun deserialize(content: String): List<ProductInfo>? = Gson().fromJson(content, ProductInfoGroup::class.java).productInfo
  }
}
