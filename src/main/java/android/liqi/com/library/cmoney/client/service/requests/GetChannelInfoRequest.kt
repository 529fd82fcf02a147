/*
 * Builds a channel-info request whose query carries the app id, the current user's Guid and
 * AuthToken, a channel id and an integer bit mask of requested details. NeedInfoBuilder assembles
 * that mask by OR-ing flag constants, and the request reads it through build() when it is
 * constructed. Gson maps the response body straight onto ChannelInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson

class GetChannelInfoRequest(channelId: Long, builder: NeedInfoBuilder): IISRequest.DataInterface<ChannelInfo> {
    /**
     * This list is evaluated once, at construction. The user's Guid and AuthToken and
     * builder.build() are read at that moment, so a later login change or further builder calls do
     * not affect this request. Any of these values may be null.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        Pair("Action", IISRequest.Action.GETAUTH.value),
        Pair("AppId", IISRequest.appId),
        Pair("Guid", UserService.instance.guid),
        Pair("AuthToken", UserService.instance.authToken),
        Pair("ChannelId", channelId),
        Pair("NeedInfo", builder.build()))

    override val body: String? = null

    override val path: String = IISRequest.Path.GET_CHANNEL_INFO.value

    override val deserializer: Deserializer = Deserializer()

    class Deserializer: IISResponseDeserializable<ChannelInfo> {
        override fun deserialize(content: String): ChannelInfo {
            return Gson().fromJson(content, ChannelInfo::class.java)
        }
    }

    // Collects bit flags telling the server which channel details to return
    class NeedInfoBuilder {
        /**
         * The mask starts with no flags set, and each need* call ORs in one bit. Repeated calls
         * therefore change nothing, and the order of calls does not matter. For example,
         * needDescription() then needFansCount() gives 1 or 4 = 5.
         */
        private var currentRequiredInfo = 0b000000000000
        private val needDescription = 0b000000000001
        private val needImage = 0b000000000010
        private val needFansCount = 0b000000000100
        private val needLikeCount = 0b000000001000
        private val needArticleCount = 0b000000010000
        private val needIsFollowed = 0b000000100000
        private val needLevelInfo = 0b000001000000
        private val needDiamondInfo = 0b000010000000
        private val needAnswersCount = 0b000100000000
        private val needAttentionCount = 0b001000000000
        private val needMemberRegisterTime = 0b010000000000
        private val needClubInfo = 0b100000000000
        private val needMemberClubInfo = 0b1000000000000

        fun needDescription(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needDescription
            return this
        }

        fun needImage(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needImage
            return this
        }

        fun needFansCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needFansCount
            return this
        }

        fun needLikeCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needLikeCount
            return this
        }

        fun needArticleCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needArticleCount
            return this
        }

        fun needIsFollowed(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needIsFollowed
            return this
        }

        fun needLevelInfo(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needLevelInfo
            return this
        }

        fun needDiamondInfo(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needDiamondInfo
            return this
        }

        fun needAnswersCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needAnswersCount
            return this
        }

        fun needAttentionCount(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needAttentionCount
            return this
        }

        fun needMemberRegisterTime(): NeedInfoBuilder {
            currentRequiredInfo = currentRequiredInfo or needMemberRegisterTime
            return this
        }

        /**
         * Chains the eleven setters from needDescription through needMemberRegisterTime. Starting
         * from an empty mask, this gives 0b011111111111, which is 2047.
         */
        fun needALL(): NeedInfoBuilder {
            this.needDescription()
                .needImage()
                .needFansCount()
                .needLikeCount()
                .needArticleCount()
                .needIsFollowed()
                .needLevelInfo()
                .needDiamondInfo()
                .needAnswersCount()
                .needAttentionCount()
                .needMemberRegisterTime()

            return this
        }

        /**
         * Returns the mask without resetting it. A builder that is used again keeps the flags it
         * has already collected.
         */
        fun build(): Int {
            return currentRequiredInfo
        }
    }
}
