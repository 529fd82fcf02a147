/*
 * Finishes a successful login from the login library. It turns LoginResultInfo into a SavedAccount
 * and a UserProfile for UserService, copies member fields into SharedPreferenceManager, and tags
 * Crashlytics with the member. It binds StorageCacheManager to the member guid and resets
 * ConditionFilterHelper. For some login types it shows a loading dialog. Then it loads initial
 * data, and when that data arrives it opens MainActivity and finishes the current activity,
 * keeping the subscription in the shared LoginCompositeDisposable. The class holds no state, so
 * parcelling it writes nothing and unparcelling just builds a new instance.
 */
package cmoney.com.boringchan.view.launch

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate
import android.liqi.com.library.utility.StorageCacheManager
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.Window
import androidx.fragment.app.FragmentActivity
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.utility.lightScreen
import cmoney.com.boringchan.utils.ConditionFilterHelper
import com.privovio.loginlibrary.module.callback.IDealLoginSuccess
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.loginlibraryenum.AuthType
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import org.koin.core.KoinComponent

class CustomDealLoginSuccess() : IDealLoginSuccess, Parcelable, KoinComponent {

    /**
     * The source is ignored because writeToParcel writes nothing, so there is nothing to read
     * back.
     */
    constructor(source: Parcel) : this()

    override fun dealLoginSuccess(context: Context, loginResultInfo: LoginResultInfo) {
        // Any other Context returns here, so no data is stored and no navigation happens.
        if (context !is FragmentActivity) return
        // All the work below runs on the UI thread, because it shows a dialog and starts an
        // activity.
        context.runOnUiThread {
            // 操作 UserService 內參數供後續使用。
            val savedAccount = loginResultInfo.toSavedAccount()
            val userProfile = loginResultInfo.toUserProfile()
            UserService.instance
                .setCMLoginLibrarySuccess(
                    savedAccount,
                    userProfile
                )

            SharedPreferenceManager.instance.let {
                it.guid = loginResultInfo.memberGuid
                it.authToken = loginResultInfo.authToken
                //會顯示綁定手機或信箱
                it.userAccount = loginResultInfo.account
                it.memberPk = loginResultInfo.memberProfileData.memberPk
                it.channelId = loginResultInfo.memberProfileData.channelId
                it.memberName = loginResultInfo.memberProfileData.nickName
                it.memberImageUrl = loginResultInfo.memberProfileData.headImagePath
                //使用者權限
                it.userAuthType = loginResultInfo.authType
                //設置Firebase Identifier
                val firebaseIdentifier = "${loginResultInfo.memberGuid}_${loginResultInfo.authType.toString()}"
                Log.e("CustomDealLoginSuccess", "set Crashlytics Identifier $firebaseIdentifier")
                FirebaseCrashlytics.getInstance().setUserId(firebaseIdentifier)
            }
            //設置StorageCacheManager，綁定使用者Guid
            StorageCacheManager.configureCache(context.applicationContext, loginResultInfo.memberGuid)

            ConditionFilterHelper.instance.initSetting()

            // Only the automatic login types and CELLPHONE show the loading dialog; every other
            // type goes straight to data loading with no dialog.
            if (loginResultInfo.loginType == LoginType.AUTO_EMAIL
                || loginResultInfo.loginType == LoginType.AUTO_FACEBOOK
                || loginResultInfo.loginType == LoginType.AUTO_CELLPHONE
                || loginResultInfo.loginType == LoginType.AUTO
                || loginResultInfo.loginType == LoginType.CELLPHONE
            ) {
                // The dialog is skipped when the activity is already finishing, since a window
                // cannot be shown for it.
                if (!context.isFinishing) {
                    val progressView = context.layoutInflater.inflate(R.layout.fragment_loading, null)
                    val progressDialog = AlertDialog.Builder(context)
                        .setView(progressView)
                        .create()
                        .apply {
                            // requestWindowFeature has to come before the dialog is shown, so it
                            // is applied here, between create and show; the transparent background
                            // leaves only the inflated loading layout visible.
                            requestWindowFeature(Window.FEATURE_NO_TITLE)
                            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        }
                    // The dialog is never dismissed here; it stays up until the subscription below
                    // finishes the activity.
                    progressDialog.show()
                }
            }

            loadBoringChanStockData(context)
        }
    }

    /**
     * login success ,load boring chan data first
     * then go to MainActivity
     */
    private fun loadBoringChanStockData(activity:FragmentActivity) {
        // The emitted value is ignored; its arrival alone triggers navigation. observeOn moves the
        // handler to the main thread, because lightScreen and startActivity touch the UI.
        val disposable = BoringChanService.getInstance().loadInitData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A missing value comes back as null and is treated as false, so the screen is not
                // kept on.
                val isKeepScreenOn = StorageCacheManager.getBoolean("StorageKey:ScreenAlwaysOn") ?: false
                lightScreen(isKeepScreenOn,activity)
                activity.startActivity(Intent(activity, MainActivity::class.java))
                // Finishing after starting MainActivity removes the login screen, so Back does not
                // return to it.
                activity.finish()
            }
        // The subscription is held in the shared object so that other login-flow code can dispose
        // it.
        disposable.addTo(LoginCompositeDisposable.disposable)
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomDealLoginSuccess> =
            object : Parcelable.Creator<CustomDealLoginSuccess> {
                override fun createFromParcel(source: Parcel): CustomDealLoginSuccess {
                    return CustomDealLoginSuccess(source)
                }

                override fun newArray(size: Int): Array<CustomDealLoginSuccess?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

/**
 * 將 LoginResultInfo 轉換成 SavedAccount
 * 使用在 CMLoginLibrary的
 * @return SavedAccount
 */
fun LoginResultInfo.toSavedAccount(): SavedAccount {
    // This always uses the raw account, even for Facebook logins, unlike toUserProfile, which
    // swaps in fbEmail.
    return SavedAccount(
        account,
        null,
        false,
        memberGuid,
        authToken
    )
}

/**
 * 將 LoginResultInfo 轉換成 UserProfile
 * 使用在 CMLoginLibrary的
 * @return UserProfile，新串接會使用的 User 資訊。
 */
fun LoginResultInfo.toUserProfile():UserProfile {
    // expiredTime is parsed with the pattern yyyy/MM/dd. Only the MOBILE and COMPUTER branches use
    // the result; the others pass a null expiry.
    val date = expiredTime.toDate("yyyy/MM/dd")
    // For AUTO_FACEBOOK and FACEBOOK_LOGIN the profile's fbEmail is used, or a blank string if it
    // is null; every other type uses the login account.
    val account:String = if (loginType == LoginType.AUTO_FACEBOOK
        || loginType == LoginType.FACEBOOK_LOGIN) {
        memberProfileData.fbEmail?:""
    } else {
        this.account
    }
    // The branches differ only in authState and expireDate: MOBILE gives APP_PAID, COMPUTER gives
    // PC_PAID, and FREE or any other type gives Trial with no expiry.
    val userProfile = when(authType){
        AuthType.MOBILE -> {
            // channelId.toInt() throws if channelId is not numeric. registerTime falls back to 0
            // when it does not parse as a Long, so a value such as "abc" becomes 0L.
            UserProfile(
                avatarPath = memberProfileData.headImagePath,
                nickname = memberProfileData.nickName,
                email = account,
                authState = UserAuthState.APP_PAID,
                expireDate = date,
                channelId = memberProfileData.channelId.toInt(),
                channelImage = memberProfileData.channelImagePath?: "",
                fbImage = memberProfileData.fbImagePath?:"",
                hasBindedFb = memberProfileData.hasBindFb,
                isUseFbImage = memberProfileData.isUseFbImage,
                registerTime = memberProfileData.registerTime.toLongOrNull()?:0L,
                memberPK = memberProfileData.memberPk
            )
        }
        AuthType.COMPUTER -> {
            UserProfile(
                avatarPath = memberProfileData.headImagePath,
                nickname = memberProfileData.nickName,
                email = account,
                authState = UserAuthState.PC_PAID,
                expireDate = date,
                channelId = memberProfileData.channelId.toInt(),
                channelImage = memberProfileData.channelImagePath?: "",
                fbImage = memberProfileData.fbImagePath?:"",
                hasBindedFb = memberProfileData.hasBindFb,
                isUseFbImage = memberProfileData.isUseFbImage,
                registerTime = memberProfileData.registerTime.toLongOrNull()?:0L,
                memberPK = memberProfileData.memberPk
            )
        }
        AuthType.FREE -> {
            UserProfile(
                avatarPath = memberProfileData.headImagePath,
                nickname = memberProfileData.nickName,
                email = account,
                authState = UserAuthState.Trial,
                expireDate = null,
                channelId = memberProfileData.channelId.toInt(),
                channelImage = memberProfileData.channelImagePath?: "",
                fbImage = memberProfileData.fbImagePath?:"",
                hasBindedFb = memberProfileData.hasBindFb,
                isUseFbImage = memberProfileData.isUseFbImage,
                registerTime = memberProfileData.registerTime.toLongOrNull()?:0L,
                memberPK = memberProfileData.memberPk
            )
        }
        else -> {
            // Same fields as the named branches, passed by position in constructor order: avatar,
            // nickname, email, state, expiry, channel id, channel image, fb image, fb binding, fb
            // image use, register time, member PK.
            UserProfile(
                memberProfileData.headImagePath,
                memberProfileData.nickName,
                account,
                UserAuthState.Trial,
                null,
                memberProfileData.channelId.toInt(),
                memberProfileData.channelImagePath?: "",
                memberProfileData.fbImagePath?:"",
                memberProfileData.hasBindFb,
                memberProfileData.isUseFbImage,
                memberProfileData.registerTime.toLongOrNull()?:0L,
                memberProfileData.memberPk
            )
        }
    }

    return userProfile
}
