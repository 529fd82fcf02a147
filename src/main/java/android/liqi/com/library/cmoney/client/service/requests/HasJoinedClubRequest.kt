/*
 * Asks the Ocean service whether the current user belongs to a given channel. It sends a JSON body
 * and reads back a single HasJoined flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Relation defaults to ALL. A null relation is allowed and leaves the Relation entry without a
 * code.
 */
class HasJoinedClubRequest(channelId: Long, relation: Relation? = Relation.ALL) : OceanRequest.DataInterface<Boolean> {
	/**
	 * All data goes in the JSON body, so there are no query parameters.
	 */
	override val params: List<Pair<String, Any?>>? get() = null
	enum class Relation(val code: Int) {
		ALL(2),
		CREATOR(3)
	}
	/**
	 * Evaluated once at construction. The guid and authToken are those held by UserService at that
	 * moment, so a request built before login keeps the old values.
	 */
	override val body = Gson().toJson(mapOf(
												 "MemberChannelId" to channelId,
												 "Relation" to relation?.code,
												 "AppId" to OceanRequest.appId,
												 "Guid" to UserService.instance.guid,
												 "AuthToken" to UserService.instance.authToken
									 ))
	override val deserializer = Deserializer()
	override val path: String get() = OceanRequest.Path.HAS_JOINED_CLUB.value
	class Deserializer : ResponseDeserializable<Boolean> {
		override fun deserialize(content: String): Boolean? {
			// Null when the content fails to parse or has no HasJoined member.
			return JsonObjectDeserializer().deserialize(content)?.get("HasJoined")?.asBoolean
		}
	}
}
