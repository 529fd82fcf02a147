/*
 * Tracks whether the current user may use a quota-limited trial feature, backed by TrialWeb calls
 * keyed by QUOTA_25_KEY. minusQuotaOnce spends one use and publishes trialAvailable, then calls
 * checkQuotaRemain to refresh the remaining count. Pro users skip the server entirely. Failures
 * are sent to Crashlytics and leave both LiveData values unchanged.
 */
package cmoney.com.boringchan.utility

import android.liqi.com.library.cmoney.client.service.UserService

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.utils.Constant

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.trial.service.TrialWeb
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * 試用名額
 */
class TrialQuotaRepository : KoinComponent {

    companion object {
        private val TAG = TrialQuotaRepository::class.java.simpleName

        private const val QUOTA_25_KEY = "c7a68499-823e-49a1-b0fd-edece24ed3ac"
    }

    private val trialWeb: TrialWeb by inject()

    /**
     * Built once on first use from the stored auth token and guid, then reused for every later
     * call.
     */
    private val memberApiParam by lazy {
        MemberApiParam(
            appId = Constant.appID,
            authToken = SharedPreferenceManager.instance.authToken,
            guid = SharedPreferenceManager.instance.guid
        )
    }

    /**
     * Starts at 1 and, when the server's quota is null, falls back to 1 again.
     */
    private val _remainQuota = MutableLiveData(1)

    private val _trialAvailable = MutableLiveData(true)
    val trialAvailable: LiveData<Boolean> = _trialAvailable

    /**
     * 是否登入進階版
     */
    private val userIsPro: Boolean
        get() = UserService.instance.authState.isPro()

    /**
     * 使用一次試用名額，並更新是否可試用
     */
    suspend fun minusQuotaOnce() {
        // 如果是登入進階版 都可以使用
        if (userIsPro) {
            // MutableLiveData.value must be set on the main thread, so both suspend functions must
            // resume there.
            _trialAvailable.value = true
            return
        }

        // Asks the server to use 1 unit of this quota; the returned hasTrialAuth decides
        // availability.
        val apiResult = trialWeb.setQuotaTimeUse(memberApiParam, QUOTA_25_KEY, 1)
        // The exception is recorded before the success check, so a failed call is logged and then
        // changes nothing.
        apiResult.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        if (apiResult.isSuccess) {
            // hasTrialAuth == true: 可試用
            // hasTrialAuth == false: 無試用權限
            _trialAvailable.value = apiResult.getOrThrow().hasTrialAuth
            checkQuotaRemain() // 手動呼叫一次更新
        }
    }

    /**
     * 取得目前剩餘試用功能名額數
     */
    suspend fun checkQuotaRemain() {
        val apiResult = trialWeb.getQuotaTime(memberApiParam, QUOTA_25_KEY)
        if (apiResult.isSuccess) {
            // A quota of null is stored as 1.
            _remainQuota.value = apiResult.getOrThrow().quota ?: 1 // default value = 1
        }
        apiResult.exceptionOrNull()?.let { FirebaseCrashlytics.getInstance().recordException(it) }
    }

}
