/*
 * Tags the saved account in Firebase Analytics with a user_type property derived from its current
 * auth state and the state recorded for it last time. Past states live in SharedPreferences as a
 * Gson-serialised map from account guid to AuthType. divideUserAuthProperty reads the entry and
 * picks the property and new state, then setAuthHashMap writes the new state back. Instances come
 * from getInstance, which keeps the first one built.
 */
package cmoney.com.boringchan.service

import android.content.Context
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Log
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utils.Enums
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AudiencesService {
    private var firebaseAnalytics: FirebaseAnalytics
    private var sharedPreferenceManager: SharedPreferenceManager = SharedPreferenceManager.instance
    private var gson = Gson()

    private constructor(context: Context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    fun setUserProperty(key: String, value: String) {
        firebaseAnalytics.setUserProperty(key, value)
    }

    /**
     * Transitions: no record gives TRIAL or PAID; a TRIAL record stays TRIAL while still on trial,
     * else becomes NEW_PAID; any other record becomes PAID whatever the current state. So a trial
     * user who pays is NEW_PAID on the next call and PAID on the one after.
     */
    fun divideUserAuthProperty(userAuthService: UserAuthState) {
        var user = UserService.instance.savedAccount
        // Without a saved account or guid this is null, and nothing is stored afterwards, so every
        // call is treated as a first one.
        var lastAuth = getPreviousAuth(user?.guid)
        var thisAuth: Enums.AuthType
        when(lastAuth) {
            null -> {
                when(userAuthService) {
                    UserAuthState.Trial -> {
                        setUserProperty("user_type", "\u514d\u8cbb\u7528\u6236")
                        thisAuth = Enums.AuthType.TRIAL
                    }
                    else -> {
                        setUserProperty("user_type", "\u4ed8\u8cbb\u7528\u6236")
                        thisAuth = Enums.AuthType.PAID
                    }
                }
            }
            Enums.AuthType.TRIAL -> {
                when(userAuthService) {
                    UserAuthState.Trial -> {
                        setUserProperty("user_type", "\u514d\u8cbb\u7528\u6236")
                        thisAuth = Enums.AuthType.TRIAL
                    }
                    else -> {
                        setUserProperty("user_type", "\u525b\u4ed8\u8cbb\u7528\u6236")
                        thisAuth = Enums.AuthType.NEW_PAID
                    }
                }
            }
            else -> {
                setUserProperty("user_type", "\u4ed8\u8cbb\u7528\u6236")
                thisAuth = Enums.AuthType.PAID
            }
        }
        Log.d("AudiencesService", "user = ${user?.guid} lastAuth = $lastAuth thisAuth = $thisAuth")
        setAuthHashMap(thisAuth)
    }

    private fun getPreviousAuth(user: String?): Enums.AuthType? {
        val authHashMap = if (user != null) {
                getAuthHashMap().get(user)
            } else {
                null
            }
        return authHashMap
    }

    /**
     * A missing or empty stored value yields a fresh empty map; otherwise the stored JSON is
     * parsed by Gson.
     */
    private fun getAuthHashMap(): HashMap<String, Enums.AuthType> {
        val audiencesHashMapJson = sharedPreferenceManager.getSharedPreferencesValue(keyUserHashMap, "")
        val hashMapType = object : TypeToken<HashMap<String, Enums.AuthType>>() {}.type
        return if (audiencesHashMapJson != null) {
                if (audiencesHashMapJson.isEmpty()) {
                    HashMap()
                } else {
                    gson.fromJson(audiencesHashMapJson, hashMapType)
                }
            } else
                HashMap()
    }

    /**
     * Reads the account again and rewrites the whole map, replacing any earlier entry for this
     * guid; no guid means nothing is written.
     */
    private fun setAuthHashMap(authType: Enums.AuthType) {
        val user = UserService.instance.savedAccount
        if (user != null) {
            user.guid?.also {
                val json = getAuthHashMap().apply { put(it, authType) }.let { gson.toJson(it) }
                sharedPreferenceManager.setSharedPreferencesValue(keyUserHashMap, json);
            }
         }
    }

    companion object {
        // For Singleton instantiation
        private var instances: AudiencesService? = null

        private const val keyUserHashMap = "User_Auth_HashMap_Key"

        /**
         * The first context passed is kept in that instance; later contexts are ignored.
         */
        fun getInstance(context : Context) =
            instances ?: AudiencesService(context).also { instances = it }
    }
}
