/*
 * Receives callbacks from the login library and turns register and login outcomes into analytics
 * calls, while the other steps are only written to Logcat. onLoginComplete handles the register
 * types, and onLoginSuccessResult handles logins. Facebook flows first record whether the login
 * came from registering or from a normal login, then report success. The class is Parcelable but
 * holds no fields, so a parceled copy is just a fresh instance.
 */
package cmoney.com.boringchan.view.launch

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import cmoney.com.boringchan.service.AnalyticService
import com.privovio.loginlibrary.module.callback.OnLoginResultListener
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import org.koin.core.KoinComponent

class BoringLogInResultListener() : OnLoginResultListener, KoinComponent {
    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing.
     */
    constructor(parcel: Parcel) : this()

    override fun onLoginComplete(
        type: LoginType,
        isSuccess: Boolean,
        error: ErrorCode?,
        apiAction: ApiAction?
    ) {
        Log.d(TAG, type.name + apiAction?.getAction() + "$isSuccess")
        Log.d(TAG, isSuccess.toString() + " /" + error?.code)
        // isSuccess and error are only logged here, so a matching type fires its analytics call
        // whatever their values. Every type other than the two register-by-contact types and
        // FACEBOOK_REGISTER does nothing.
        when (type) {
            LoginType.TO_REGISTER_EMAIL,
            LoginType.TO_REGISTER_CELLPHONE ->
                AnalyticService.normalRegisterSuccess()

            LoginType.FACEBOOK_REGISTER -> {
                // The local flag is set before loginFBSuccess, so that event counts as a
                // registration.
                AnalyticService.setFbLoginLocal(AnalyticService.FBLoginLocal.REGISTER)
                AnalyticService.loginFBSuccess()
            }

            else -> {
            }
        }
    }

    override fun onLoginSuccessResult(resultInfo: LoginResultInfo) {
        Log.d(TAG, "onLoginSuccessResult $resultInfo")
        // FACEBOOK_LOGIN and AUTO_FACEBOOK are tagged NORMAL before the Facebook success event.
        // Every other login type is reported as a normal login.
        when (resultInfo.loginType) {

            LoginType.FACEBOOK_LOGIN,
            LoginType.AUTO_FACEBOOK ->{
                AnalyticService.setFbLoginLocal(AnalyticService.FBLoginLocal.NORMAL)
                AnalyticService.loginFBSuccess()
            }
            else -> AnalyticService.normalLoginSuccess()
        }
    }

    override fun onFirstGoToBlankLoginPage() {
        Log.d(TAG, "Flurry event first goto blank loginPage")
    }

    override fun onFirstUseApp() {
        Log.d(TAG, "進入APP首頁")
    }

    override fun onHomeGoToRegistry() {
        Log.d(TAG, "APP首頁點擊註冊")
    }

    override fun onHomeGoToLogin() {
        Log.d(TAG, "APP首頁前往登入頁")
    }

    override fun onNewGoToRegistryPage() {
        Log.d(TAG, "登入頁點擊註冊")
    }

    override fun onGoToForgotPassword() {
        Log.d(TAG, "點擊忘記密碼")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The listener holds no state to write.
    }

    /**
     * Named CREATOR so Android's Parcelable machinery can find it as the creator. It also holds
     * the log tag that every callback uses.
     */
    companion object CREATOR : Parcelable.Creator<BoringLogInResultListener> {
        override fun createFromParcel(parcel: Parcel): BoringLogInResultListener {
            return BoringLogInResultListener(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which is what the Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<BoringLogInResultListener?> {
            return arrayOfNulls(size)
        }

        private val TAG = "LoginResult"
    }
}
