/*
 * Builds the request that likes one article, sending it to the mobile-code path as query
 * parameters with no body. Its nested deserializer turns the JSON reply into a single success
 * flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class LikeArticleRequest(articleID: Int, guid: String, accessToken: String) :
        IISRequest.DataInterface<Boolean> {
    override val path: String = IISRequest.Path.MOBILECODE.value
    override val body: String? = null
    /**
     * The article id, guid and token come from the constructor and are fixed in this list once the
     * object is built.
     */
    override val params: List<Pair<String, Any>> = listOf(
            Pair("action", IISRequest.Action.LIKEARTICLE.value),
            Pair("guid", guid),
            Pair("authtoken", accessToken),
            Pair("appId", IISRequest.appId),
            Pair("ArticleId", articleID)
    )
    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean? {
            // Gives false when the content yields no JSON object or has no IsSuccess key, so
            // callers see false rather than null in those cases.
            return JsonObjectDeserializer().deserialize(content)?.get("IsSuccess")?.asBoolean
            ?: false
        }
    }
}
