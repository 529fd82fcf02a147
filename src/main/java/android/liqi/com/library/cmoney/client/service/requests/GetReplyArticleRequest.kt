/*
 * Requests the reply articles under one article, using a guid and access token passed in by the
 * caller.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Article

/**
 * Fetch ReplyArticle from a Article
 */
class GetReplyArticleRequest(articleID: Int, guid: String, accessToken: String) : IISRequest.DataInterface<ArrayList<Article>> {

  override val body: String? = null
  override val path = IISRequest.Path.MOBILECODE.value
  override val params = listOf(
          "action" to IISRequest.Action.GETREPLYARTICLELIST.value,
          "guid" to guid,
          "authtoken" to accessToken,
          "appid" to IISRequest.appId,
          "articleId" to articleID
  )

  /**
   * The response is parsed with GetArticleRequest's Deserializer, so replies come back as Article
   * objects.
   */
  override val deserializer = GetArticleRequest.Deserializer()

}
