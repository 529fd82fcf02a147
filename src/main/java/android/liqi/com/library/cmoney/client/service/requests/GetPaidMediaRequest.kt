/*
 * Implements IISRequest.DataInterface to fetch one page of the current user's paid media, sent as
 * query params with no body. skipCount and fetchCount select the page, and the Deserializer maps
 * each element of the JSON array response to a PaidMedia.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.PaidMedia
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Fetch paid media
 */

class GetPaidMediaRequest(skipCount: Int, fetchCount: Int) : IISRequest.DataInterface<List<PaidMedia>> {
  /**
   * guid and authToken are read from UserService.instance once, when this request is built, so
   * later changes there do not affect an existing request.
   */
  override val params = listOf(
      "action" to IISRequest.Action.GET_PAID_MEDIA_LIST.value,
      "guid" to UserService.instance.guid,
      "appId" to IISRequest.appId,
      "authToken" to UserService.instance.authToken,
      "skipCount" to skipCount,
      "fetchCount" to fetchCount
  )

  override val deserializer: ResponseDeserializable<List<PaidMedia>> = Deserializer()
  override val path = IISRequest.Path.MEDIA.value
  override val body: String? = null

  class Deserializer : IISResponseDeserializable<List<PaidMedia>> {
    override fun deserialize(content: String): List<PaidMedia> {
      // If JsonArrayDeserializer returns null, orEmpty turns it into an empty list, so this method
      // never returns null.
      return JsonArrayDeserializer().deserialize(content)
          ?.map { Gson().fromJson(it, PaidMedia::class.java) }
          .orEmpty()
    }
  }
}
