/*
 * Maps Article JSON from Gson and moves articles between Android components through Parcel. Gson
 * fills the fields by their serialized names. Deserializer then forces the author image to https
 * and parses the reply list again with itself, so every level of replies gets the same rewrite.
 * The Parcel constructor reads the values in exactly the order writeToParcel writes them. The
 * nested RetweetNewsArticle and StockInfo classes follow the same pattern, each with its own
 * CREATOR.
 */
package android.liqi.com.library.cmoney.client.model

import android.liqi.com.library.extension.formatString
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date

data class Article(
    @SerializedName("ArticleId") val id: Int,
    @SerializedName("ArticleType") val type: ArticleInfo.ArticleType,
    var avatar: String = "about:blank",
    @SerializedName("AuthorName") val poster: String,
    @SerializedName("AuthorChannelId") val channelId: Long,
    @SerializedName("LikeCount") var likeCount: Int = 0,
    @SerializedName("IsLiked") var isLiked: Boolean = false,
    @SerializedName("CreateTime") val createdTimeSeconds: Long,
    @SerializedName("Content") val content: String,
    @SerializedName("ReplyCount") var replyCount: Int = 0,
    @SerializedName("ContentImage") val contentImage: String,
    @SerializedName("ContentVideoPath") val contentVideoPath: String,
    @SerializedName("ArticleFrom") val articleFrom: String,
    @SerializedName("ReplyArticle") val replyArticles: ArrayList<Article> = arrayListOf(),
    @SerializedName("HasAuthToReadReply") val hasAuthToReadReply: Boolean,
    @SerializedName("RetweetNewsArticle") val retweetNewsArticle: RetweetNewsArticle?,
    @SerializedName("DiamondInfo") val diamondInfo: DiamondInfo?,
    @SerializedName("LevelInfo") val levelInfo: LevelInfo?,
    @SerializedName("StockInfo") var stockInfos: ArrayList<StockInfo> = arrayListOf()
) : Parcelable {
    /**
     * Each read must match the type and position of the write in writeToParcel, or every later
     * field shifts. A null string reads back as a fallback, "about:blank" for the avatar and ""
     * elsewhere. Booleans come back true for any nonzero byte.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readSerializable() as ArticleInfo.ArticleType,
        source.readString() ?: "about:blank",
        source.readString() ?: "",
        source.readLong(),
        source.readInt(),
        0 != source.readByte().toInt(),
        source.readLong(),
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        arrayListOf<Article>().apply { source.readTypedList(this, CREATOR) },
        0 != source.readByte().toInt(),
        source.readParcelable<RetweetNewsArticle>(RetweetNewsArticle::class.java.classLoader),
        source.readParcelable<DiamondInfo>(DiamondInfo::class.java.classLoader),
        source.readParcelable<LevelInfo>(LevelInfo::class.java.classLoader),
        arrayListOf<StockInfo>().apply { source.readTypedList(this, StockInfo.CREATOR) }
    )

    /**
     * The getter ignores the backing field and returns the first entry of stockInfos, or null when
     * that list is empty.
     */
    var stockInfo: StockInfo? = null
        get() = stockInfos.firstOrNull()
        private set

    fun getCreatedDate(format: String): String {
        // The stored time is in seconds, but Date takes milliseconds, so 1_500_000_000 becomes
        // 1_500_000_000_000.
        return Date(createdTimeSeconds * 1000).formatString(format)
    }

    /**
     * Appends a stock with an empty name. The stockInfo getter changes only if the list was empty
     * before the call, because it always returns the first entry.
     */
    fun updateStockInfo(stockID: String) {
        stockInfos.add(StockInfo(stockID, ""))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeSerializable(type)
        dest.writeString(avatar)
        dest.writeString(poster)
        dest.writeLong(channelId)
        dest.writeInt(likeCount)
        dest.writeByte(if (isLiked) 1 else 0)
        dest.writeLong(createdTimeSeconds)
        dest.writeString(content)
        dest.writeInt(replyCount)
        dest.writeString(contentImage)
        dest.writeString(contentVideoPath)
        dest.writeString(articleFrom)
        dest.writeTypedList(replyArticles)
        dest.writeByte(if (hasAuthToReadReply) 1 else 0)
        // A null nested object is written as a null marker, so readParcelable gives it back as
        // null.
        dest.writeParcelable(retweetNewsArticle, flags)
        dest.writeParcelable(diamondInfo, flags)
        dest.writeParcelable(levelInfo, flags)
        dest.writeTypedList(stockInfos)
    }

    override fun describeContents() = 0

    data class RetweetNewsArticle(
        @SerializedName("Title") val title: String,
        @SerializedName("SourceName") val sourceName: String,
        @SerializedName("id") val id: Int,
        @SerializedName("RetweetCount") val retweetCount: Int,
        @SerializedName("LikeCount") val likeCount: Int,
        @SerializedName("Url") val url: String
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString() ?: ""
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(sourceName)
            dest.writeInt(id)
            dest.writeInt(retweetCount)
            dest.writeInt(likeCount)
            dest.writeString(url)
        }

        override fun describeContents() = 0

        /**
         * Parcel uses this creator when it rebuilds a RetweetNewsArticle through readParcelable.
         */
        companion object CREATOR : Parcelable.Creator<Article.RetweetNewsArticle> {
            override fun createFromParcel(source: Parcel): Article.RetweetNewsArticle {
                return Article.RetweetNewsArticle(source)
            }

            override fun newArray(size: Int): Array<Article.RetweetNewsArticle?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Deserializer : JsonDeserializer<Article> {
        /**
         * A null element yields a null Article. Otherwise the result is the plain Gson parse with
         * the avatar and replies rewritten.
         */
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Article? {
            return json?.asJsonObject?.let { jsonObject ->
                val replyType = object : TypeToken<ArrayList<Article>>() {}.type

                // Plain Gson is used here without this adapter, so the call does not recurse into
                // itself. Replies parsed at this step have not had their avatars rewritten yet.
                val result = Gson().fromJson(jsonObject, Article::class.java)
                // Gson can leave a missing StockInfo list null even though the Kotlin type is not
                // null, so it is replaced with an empty list.
                result.stockInfos = result.stockInfos ?: arrayListOf()
                // Author image is forced to https; replies are then parsed with this deserializer as well
                jsonObject.get("AuthorImage")?.asString?.replace("http://", "https://")?.let {
                    result.avatar = it

                    jsonObject.get("ReplyArticle")?.apply {
                        // A JSON null reply list leaves the list null in Gson, so it is skipped. An
                        // empty list skips the second parse, because there is nothing to rewrite.
                        if (!isJsonNull && result.replyArticles.size > 0) {
                            // Registers a new Deserializer so each reply, and each reply of a
                            // reply, goes through this same rewrite.
                            val articles: ArrayList<Article> = GsonBuilder()
                                .registerTypeAdapter(Article::class.java, Deserializer())
                                .create()
                                .fromJson<ArrayList<Article>>(this, replyType)
                            // replyArticles is a val, so its contents are replaced in place and
                            // the list object is not reassigned.
                            result.replyArticles.clear()
                            result.replyArticles.addAll(articles)
                        }
                    }
                }
                result
            }
        }
    }

    data class StockInfo(
        @SerializedName("Key") val key: String,
        @SerializedName("Name") val name: String
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: ""
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(key)
            dest.writeString(name)
        }

        override fun describeContents() = 0

        /**
         * readTypedList in the Article Parcel constructor uses this creator to rebuild each stock
         * entry.
         */
        companion object CREATOR : Parcelable.Creator<Article.StockInfo> {
            override fun createFromParcel(source: Parcel): Article.StockInfo {
                return Article.StockInfo(source)
            }

            override fun newArray(size: Int): Array<Article.StockInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild an Article from a Parcel. The
     * Article constructor also passes it to readTypedList for the replies.
     */
    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(source: Parcel): Article {
            return Article(source)
        }

        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }
}
