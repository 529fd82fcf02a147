/*
 * Stores the signed-in user's session fields, per-chart settings, a cached stock name list,
 * attached image URIs and last article/video times in one private SharedPreferences file. Scalar
 * values go through overloaded typed get/set helpers, keyed either by a string constant or by a
 * string resource id. Structured values are turned into JSON with Gson and stored as strings.
 * Several records are scoped to the current guid, either through a key suffix or a map keyed by
 * guid, so guid should be set before they are used, and changing it switches which data they read
 * and write.
 */
package cmoney.com.boringchan.utility

import android.content.Context
import android.content.SharedPreferences
import cmoney.com.boringchan.App
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.api.StockName
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.StockDetailConfig
import cmoney.com.boringchan.utils.TechStatus
import cmoney.com.boringchan.view.stock_detail.editImage.TypedUri
import com.privovio.loginlibrary.module.variable.loginlibraryenum.AuthType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class SharedPreferenceManager private constructor() {

    /**
     * Lazy, so App.instance is read only on the first preference access, not when the singleton is
     * built.
     */
    private val sharedPreferenceInstance: SharedPreferences by lazy{ App.instance.getSharedPreferences(TAG, Context.MODE_PRIVATE)}
    /**
     * serializeNulls writes null fields as JSON null instead of dropping them.
     * serializeSpecialFloatingPointValues lets NaN and Infinity be written instead of making
     * toJson throw.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().create()

    companion object{
        private const val TAG = "BoringChanApplication"
        private const val USER_GUID_KEY = "user_guid"
        private const val USER_AUTH_TOKEN_KEY = "user_auth_token"
        private const val USER_AUTH_TYPE_KEY = "user_auth_type"
        private const val USER_ACCOUNT_KEY = "user_account"
        private const val NOTIFICATION_TOKEN_KEY = "notification_token"
        private const val MEMBER_PK_KEY = "member_pk"
        private const val MEMBER_NAME_KEY = "member_name"
        private const val USER_IMAGE_URL_KEY = "user_image_url"
        private const val CHANNEL_ID_KEY = "channel_id"
        private const val STOCK_NAME_LIST_KEY = "stock_name_list"
        private const val STOCK_DETAIL_KEY = "stock_detail_key_"

        // Created on the first read of instance; the private constructor leaves this getter as the
        // only way to get an object.
        private var mInstance: SharedPreferenceManager? = null
        val instance: SharedPreferenceManager
            get() {
                if (mInstance == null) {
                    mInstance =
                        SharedPreferenceManager()
                }
                return mInstance!!
            }
    }

    var guid: String
        get() = getSharedPreferencesValue(USER_GUID_KEY, "")
        set(value) = setSharedPreferencesValue(USER_GUID_KEY, value)

    var authToken: String
        get() = getSharedPreferencesValue(USER_AUTH_TOKEN_KEY, "")
        set(value) = setSharedPreferencesValue(USER_AUTH_TOKEN_KEY, value)

    var userAuthType: AuthType
        get() {
            // Stored as the enum's int value, and an absent key reads as 0. That value goes
            // through the same comparisons, and anything matching none of FREE, MOBILE or COMPUTER
            // yields UNKNOWN.
            val authTypeValue = getSharedPreferencesValue(USER_AUTH_TYPE_KEY, 0)
            return if(authTypeValue == AuthType.FREE.value){
                AuthType.FREE
            }else if(authTypeValue == AuthType.MOBILE.value){
                AuthType.MOBILE
            }else if(authTypeValue == AuthType.COMPUTER.value){
                AuthType.COMPUTER
            }
            else
                AuthType.UNKNOWN
        }
        set(value) = setSharedPreferencesValue(USER_AUTH_TYPE_KEY, value.value)

    var userAccount: String
        get() = getSharedPreferencesValue(USER_ACCOUNT_KEY, "")
        set(value) = setSharedPreferencesValue(USER_ACCOUNT_KEY, value)

    var memberPk: Int
        get() = getSharedPreferencesValue(MEMBER_PK_KEY, 0)
        set(value) = setSharedPreferencesValue(MEMBER_PK_KEY, value)

    var notificationToken: String
        get() = getSharedPreferencesValue(NOTIFICATION_TOKEN_KEY, "")
        set(value) = setSharedPreferencesValue(NOTIFICATION_TOKEN_KEY, value)

    var memberName: String
        get() = getSharedPreferencesValue(MEMBER_NAME_KEY, "")
        set(value) = setSharedPreferencesValue(MEMBER_NAME_KEY, value)

    var memberImageUrl: String
        get() = getSharedPreferencesValue(USER_IMAGE_URL_KEY, "")
        set(value) = setSharedPreferencesValue(USER_IMAGE_URL_KEY, value)

    var channelId: Long
        get() = getSharedPreferencesValue(CHANNEL_ID_KEY, 0L)
        set(value) = setSharedPreferencesValue(CHANNEL_ID_KEY, value)

    fun getStockDetailPageConfig(type: Enums.KChartType): StockDetailConfig {
        // With no saved entry for this chart type under the current guid, this returns a default
        // of three false TechStatus flags and the VOLUME sub-chart position. The default is not
        // written back.
        return getStockDetailConfigMap()[type] ?: StockDetailConfig(TechStatus(false, false, false), Enums.KLineSubChart.VOLUME.position)
    }

    fun setStockDetailPageConfig(type: Enums.KChartType, config: StockDetailConfig) {
        // Read-modify-write: the whole map is loaded, one entry is replaced, and every entry is
        // rewritten as a single JSON string. Entries for other chart types are kept.
        val map = getStockDetailConfigMap().toMutableMap()
        map[type] = config
        setStockDetailConfigMap(map)
    }

    // Stock detail configs are stored per user guid
    private fun setStockDetailConfigMap(map: Map<Enums.KChartType, StockDetailConfig>) {
        val json = gson.toJson(map)
        // The key is the prefix plus the current guid, so each user's configs sit under a separate
        // entry.
        setSharedPreferencesValue(STOCK_DETAIL_KEY + guid, json)
    }

    private fun getStockDetailConfigMap(): Map<Enums.KChartType, StockDetailConfig> {
        val json = getSharedPreferencesValue(STOCK_DETAIL_KEY + guid, "")
        // No stored JSON gives an empty map, which makes getStockDetailPageConfig fall back to its
        // default.
        if (json.isEmpty()) {
            return mapOf()
        }
        // The anonymous TypeToken keeps the generic types, so Gson rebuilds KChartType keys and
        // StockDetailConfig values instead of untyped maps.
        return gson.fromJson(json, object : TypeToken<Map<Enums.KChartType, StockDetailConfig>>() {}.type)
    }

    fun getStockNameList(): List<StockName> {
        val json = getSharedPreferencesValue(STOCK_NAME_LIST_KEY, "")
        if (json.isEmpty()) {
            return listOf()
        }
        return gson.fromJson(json, object : TypeToken<List<StockName>>() {}.type)
    }

    fun setStockNameList(list: List<StockName>) {
        setSharedPreferencesValue(STOCK_NAME_LIST_KEY, gson.toJson(list))
    }

    /**
     * Appends with no duplicate check. Example: if guid "a" already has one URI for stock "2330",
     * adding another leaves a list of two for that stock, and the data of other guids in the outer
     * map stays untouched.
     */
    fun setImageUriStringByGuid(stockId: String, typedUri: TypedUri) {
        val hashMap = getGuidToStringMap()
        val map = getTypedUriFromGuid(hashMap)
        val urlList: MutableList<TypedUri> = map[stockId]?.toMutableList() ?: mutableListOf()
        urlList.add(typedUri)

        map[stockId] = urlList
        val stringUrl = gson.toJson(map)
        // The inner stockId map is stored as a JSON string inside the outer guid map, so it is
        // serialized twice: once here and once for the whole outer map on the next line.
        hashMap[guid] = stringUrl
        setSharedPreferencesValue(R.string.shared_preference_to_image_type_url_string_list, gson.toJson(hashMap))
    }

    // Maps each user guid to the JSON of that user's stockId -> TypedUri list map
    private fun getGuidToStringMap(): MutableMap<String, String> {
        val guidListString = getSharedPreferencesValue(R.string.shared_preference_to_image_type_url_string_list, "")
        if (guidListString.isEmpty()) {
            return mutableMapOf()
        } else {
            // Returns the whole map for all guids; callers pick the current guid's entry.
            return gson.fromJson(guidListString, object : TypeToken<Map<String, String>>() {}.type)
        }
    }

    private fun getTypedUriFromGuid(hashMap: Map<String, String>): MutableMap<String, MutableList<TypedUri>> {
        // If the current guid has no entry, an empty mutable map is returned, so a first write for
        // a new user starts from nothing.
        return if (hashMap.containsKey(guid)) {
            val typeUrlString = hashMap[guid]
            gson.fromJson(typeUrlString
                    ?: "", object : TypeToken<Map<String, List<TypedUri>>>() {}.type)
        } else {
            mutableMapOf()
        }
    }

    fun getTypedUriByStockId(stockId: String): List<TypedUri> {
        val guidToStockIdToTypedUriListMap = getTypedUriFromGuid(getGuidToStringMap())
        // Returns an empty list when the current user has nothing stored for this stock.
        return guidToStockIdToTypedUriListMap[stockId] ?: listOf()
    }

    fun getLastArticleVideoTimeByGuid(): Long {
        val thisTimeMap = getLastTimeHashMap()
        // Returns 0 when no time has been recorded for the current guid.
        return thisTimeMap[guid] ?: 0
    }

    fun setLastArticleVideoTimeByGuid(thisTime: Long){
        val thisTimeMap = getLastTimeHashMap()
        // The map holds every guid's time; only the current guid's entry is replaced before the
        // whole map is rewritten.
        thisTimeMap[guid] = thisTime
        setSharedPreferencesValue(R.string.shared_preference_latest_time, gson.toJson(thisTimeMap))
    }

    private fun getLastTimeHashMap(): HashMap<String, Long> {
        val hashMapStr = getSharedPreferencesValue(R.string.shared_preference_latest_time, "")
        return if (hashMapStr.isEmpty()) {
            HashMap()
        } else {
            gson.fromJson(hashMapStr, object : TypeToken<HashMap<String, Long>>() {}.type)
        }
    }

    /**
     * The key is resolved from the string resource on every call. Only Int, String, Long, Boolean
     * and Float are accepted; any other type, including null, reaches the else branch and throws
     * IllegalArgumentException. Each call opens its own editor and applies it asynchronously.
     */
    fun <T> setSharedPreferencesValue(resourceId: Int, para: T) {
        val key = App.instance.getString(resourceId)
        when (para) {
            is Int -> sharedPreferenceInstance.edit().putInt(key, para).apply()
            is String -> sharedPreferenceInstance.edit().putString(key, para).apply()
            is Long -> sharedPreferenceInstance.edit().putLong(key, para).apply()
            is Boolean -> sharedPreferenceInstance.edit().putBoolean(key,para).apply()
            is Float ->sharedPreferenceInstance.edit().putFloat(key,para).apply()
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Same type rules as the resource-id overload, but the caller supplies the literal key.
     */
    fun <T> setSharedPreferencesValue(key: String, para: T) {
        when (para) {
            is Int -> sharedPreferenceInstance.edit().putInt(key, para).apply()
            is String -> sharedPreferenceInstance.edit().putString(key, para).apply()
            is Long -> sharedPreferenceInstance.edit().putLong(key, para).apply()
            is Boolean -> sharedPreferenceInstance.edit().putBoolean(key,para).apply()
            is Float ->sharedPreferenceInstance.edit().putFloat(key,para).apply()
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * The getter must match the type the value was stored with; SharedPreferences throws
     * ClassCastException when the key holds another type.
     */
    private fun getSharedPreferencesValue(resourceId: Int, defaultValue: Int): Int {
        return sharedPreferenceInstance.getInt(App.instance.getString(resourceId), defaultValue)
    }

    private fun getSharedPreferencesValue(key: String, defaultValue: Int): Int {
        return sharedPreferenceInstance.getInt(key, defaultValue)
    }

    private fun getSharedPreferencesValue(resourceId: Int, defaultValue: Long): Long {
        return sharedPreferenceInstance.getLong(App.instance.getString(resourceId), defaultValue)
    }

    private fun getSharedPreferencesValue(key: String, defaultValue: Long): Long {
        return sharedPreferenceInstance.getLong(key, defaultValue)
    }

    private fun getSharedPreferencesValue(resourceId: Int, defaultValue: Float): Float {
        return sharedPreferenceInstance.getFloat(App.instance.getString(resourceId), defaultValue)
    }

    private fun getSharedPreferencesValue(resourceId: Int, defaultValue: Boolean): Boolean {
        return sharedPreferenceInstance.getBoolean(App.instance.getString(resourceId), defaultValue)
    }

    /**
     * getString is declared nullable, so the elvis guarantees a non-null result by falling back to
     * the default.
     */
    private fun getSharedPreferencesValue(resourceId: Int, defaultValue: String): String {
        return sharedPreferenceInstance.getString(App.instance.getString(resourceId), defaultValue)
            ?: defaultValue
    }

    fun getSharedPreferencesValue(key: String, defaultValue: String): String {
        return sharedPreferenceInstance.getString(key, defaultValue)?: defaultValue
    }
}
