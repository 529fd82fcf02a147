/*
 * Keeps a push token in private shared preferences and fills it from Firebase when it is missing.
 * When nothing is stored, fetchToken returns null and starts an asynchronous fetch whose success
 * saves the token, so later calls can return it.
 */
package cmoney.com.boringchan.utility

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

import com.google.firebase.iid.FirebaseInstanceId

class FirebaseTokenStoreImpl(private val contextWrapper: ContextWrapper) {

    private val mPreference: SharedPreferences by lazy {
        contextWrapper.getSharedPreferences(TAG, Context.MODE_PRIVATE)
    }

    fun fetchToken(): String? {
        return mPreference.getString(
            TOKEN_KEY,
            null
        ).also {
            if (it == null) {
                fetchNewToken()
            }
        }
    }

    fun save(token: String?) {
        // A null token writes nothing.
        if (token != null)
            mPreference.edit().putString(
                TOKEN_KEY,
                token
            ).apply()
    }

    private fun fetchNewToken() {
        FirebaseInstanceId.getInstance()?.instanceId?.addOnSuccessListener { result ->

            save(result.token)

        }
    }


    companion object {

        private const val TOKEN_KEY = "token"
        private const val TAG = "FirebaseTokenStorage"
    }
}
