/*
 * Runs the launch step: it records the push token, reads remote config, and then either opens the
 * login library's activity or blocks with a dialog. onCreate starts the token lookup and calls
 * checkAppConfigAndLogin. The config callback picks a branch from the app status and calls
 * startCMLoginPage or one of the dialog builders, whose only button finishes the activity.
 * startCMLoginPage gathers stored credentials and forwards any shortcut or notification payload
 * from the launching intent into App-level and MainActivity subjects. It then starts the login
 * activity, styled by the companion builders, and finishes. Both config callbacks check
 * isFinishing first, so nothing starts on a closing activity.
 */
package cmoney.com.boringchan.view.launch

import android.app.AlertDialog
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.Uri
import android.os.Bundle
import android.util.Log

import cmoney.com.boringchan.App
import cmoney.com.boringchan.MainActivity
import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.getUrl
import cmoney.com.boringchan.extension.getWebUrl
import cmoney.com.boringchan.model.DialogData
import cmoney.com.boringchan.service.AppTargetType
import cmoney.com.boringchan.service.CommonTargetType
import cmoney.com.boringchan.utils.Constant
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.utils.dynamiclink.RedirectLink
import cmoney.com.boringchan.view.BaseActivity

import com.privovio.loginlibrary.module.style.ButtonStyleSetting
import com.privovio.loginlibrary.module.style.ForgotPasswordStyleSetting
import com.privovio.loginlibrary.module.style.LoginStyleSetting
import com.privovio.loginlibrary.module.style.RegisterStyleSetting
import com.privovio.loginlibrary.module.style.VerifyCodeStyleSetting
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.privovio.notify_library.util.NotificationClickCountUtil
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.remoteconfig_library.callback.OnFetchAndActivate
import com.privovio.remoteconfig_library.util.FirebaseGetConfig
import com.privovio.remoteconfig_library.variable.AppConfig
import com.privovio.remoteconfig_library.variable.GetParam
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.getKoin

class LaunchActivity : BaseActivity() {
    /**
     * The style builders sit in the companion object, so they need no LaunchActivity instance.
     * Every setter takes an Android resource ID (R.color, R.drawable, R.dimen), not a resolved
     * colour or pixel value.
     */
    companion object {

        /**
         * @return [LoginStyleSetting] 設定 [LoginLibraryMainActivity] 樣式
         */
        fun createLoginStyleSetting(): LoginStyleSetting {
            // The regular login screen and the first-use screen reuse the same background and logo
            // drawables. The login button gets createButtonStyle2, while the first-use guest
            // button gets createButtonStyleFirstLogin, whose enabled and pressed colours are
            // swapped relative to it.
            return LoginStyleSetting.Builder()
                .setTopAppLogoImgResId(R.drawable.login_head)//logo
                .setBackgroundImgResId(R.drawable.background_login)//背景圖

                .setEditTextBackgroundColor(R.color.login_edit_text_bg)
                .setEditTextBorderColor(android.R.color.transparent)//帳號 密碼輸入框邊框顏色
                .setEditTextHintColorLogin(R.color.color_gray_a4a4a4)//帳號 密碼輸入框提示文字顏色
                .setEditTextTextColor(android.R.color.white)//帳號 密碼輸入框文字顏色
                .setEditTextLoginAccountStartNoInputDrawable(R.drawable.ic_login_person)//帳號輸入框,ImageView位於輸入框最前方(LeftStart)時,未在輸入時圖片(NoInput)
                .setEditTextLoginAccountStartActiveDrawable(R.drawable.ic_login_person)//帳號輸入框,ImageView位於輸入框最前方(LeftStart)時,輸入時圖片(Active)
                .setEditTextLoginPasswordStartNoInputDrawable(R.drawable.ic_login_key)//密碼輸入框,ImageView位於輸入框最前方(LeftStart)時,未在輸入時圖片(NoInput)
                .setEditTextLoginPasswordStartActiveDrawable(R.drawable.ic_login_key)//密碼輸入框,ImageView位於輸入框最前方(LeftStart)時,輸入時圖片(Active)

                .setRegistryTextColor(android.R.color.white)
                .setForgotPasswordTextColor(android.R.color.white)//免費註冊 , 忘記密碼文字顏色
                .setRememberTextColor(android.R.color.white)//記住密碼文字顏色
                .setLoginRequestButtonStyleSettingBuilder(createButtonStyle2())//登入按鈕樣式

                .setFirstUseBackgroundResId(R.drawable.background_login)//首次登入背景圖
                .setFirstUseTopLogoImg(R.drawable.login_head)//首次登入logo
                .setFirstUseHasAccountTextColor(android.R.color.white)//我已經有帳號文字顏色
                .setFirstUseButtonStyleSetting(createButtonStyleFirstLogin())//首次登入訪客按鈕樣式
                .setLoginRememberPasswordSwitchOffBackground(R.drawable.ic_login_switchoff)//記住密碼關閉時背景圖
                .setLoginRememberPasswordSwitchOnBackground(R.drawable.ic_login_switchon)//記住密碼開啟時背景圖

                .build()
        }

        /**
         * @return [RegisterStyleSetting] 設定 註冊模式 樣式
         */
        fun createRegisterStyleSetting(): RegisterStyleSetting {
            // The register button shares createButtonStyle2, so changing that helper also changes
            // the login, forgot-password and verify-code buttons.
            return RegisterStyleSetting.Builder()
                .setBackgroundColor(R.color.black_28292d) //設定 註冊頁面 背景顏色
                .setTitleTextColor(android.R.color.white) //設定 title 顏色 (white)
                .setEditTextTitleInfoTextColor(android.R.color.white) //設定 EditText 框框文字顏色 (white)
                .setEditTextBorderColor(R.color.color_gray_a3978f) //設定 EditText 的邊框顏色
                .setEditTextBackgroundColor(android.R.color.white) //設定 EditText 的背景顏色
                .setEditTextInvalidBorderColor(R.color.red_ee5142) //設定 EditText 資料錯誤時的邊框顏色
                .setEditTextInvalidTextColor(R.color.red_ee5142) //設定 EditText 資料錯誤時的提示顏色
                .setEditTextBorderWidth(R.dimen._1sdp) //設定 EditText 的邊框寬度
                .setSeparateLineColor(R.color.grey_a0) //設定 左右兩邊的橫線 顏色
                .setSeparateTextColor(R.color.grey_bfbebe) //設定 or 旁邊的字 顏色
                .setPolicyTextColor(R.color.color_gray_d7) //設定 隱私權政策旁邊的字 顏色
                .setRegisterButtonStyleSettingBuilder(createButtonStyle2()) //設定 註冊Button 的樣式
                .setRegistryCellphoneSuggestText(R.string.empty) //設定 手機號碼註冊 提示語
                .setCountryCodeTextColor(R.color.color_gray_b0) //設定 國籍代碼 字串顏色
                .setCountryCodeSeparateLineColor(R.color.color_gray_d7) //設定 國籍代碼的分隔線顏色
                .setRegistryCellphoneSuggestText(R.string.empty)
                .build()
        }

        /**
         * @return [ForgotPasswordStyleSetting] 設定 忘記密碼模式 樣式
         */
        fun createForgotPasswordStyleSetting(): ForgotPasswordStyleSetting {
            //忘記密碼 樣式
            return ForgotPasswordStyleSetting.Builder()
                .setBackgroundColor(R.color.grey_2a2c2d) //設定 忘記密碼頁面 背景顏色
                .setTitleColor(android.R.color.white) //設定 title 顏色 (white)
                .setEditTextBackgroundColor(android.R.color.white) //設定 EditText 的背景顏色
                .setEditTextBorderColor(R.color.grey_a3978f) //設定 EditText 邊框顏色
                .setEditTextTextColor(R.color.grey_6b) //設定 EditText 內文字顏色
                .setEditTextBorderWidth(R.dimen._1sdp) //設定 EditText 邊框寬度
                .setPageInfoTextColor(android.R.color.white) //設定 頁面底部的提示語(顏色)
                .setNextStepButtonStyleSettingBuilder(createButtonStyle2()) //設定 下一步 button 的樣式
                .setTabIndicatorColor(R.color.red_ee5142) //設定 切換(手機號碼註冊/電子郵件註冊) 選中的指示線顏色
                .setTabBorderColor(R.color.red_ee5142) //設定 切換(手機號碼註冊/電子郵件註冊) 整體的邊框顏色
                .setTabBorderWidth(R.dimen._1sdp) //設定 切換(手機號碼註冊/電子郵件註冊) 整體的邊框寬度
                .setSelectedTabTextColor(R.color.grey_f3) //設定 切換(手機號碼註冊/電子郵件註冊) 選中字串顏色
                .setUnselectedTabBackground(R.color.grey_2a2c2d) //設定 切換(手機號碼註冊/電子郵件註冊) 未選中背景顏色
                .setUnselectedTabTextColor(R.color.grey_b3) //設定 切換(手機號碼註冊/電子郵件註冊) 未選中字串顏色
                .setCountryCodeTextColor(R.color.color_gray_b0) //設定 國籍代碼 字串顏色
                .setCountryCodeSeparateLineColor(R.color.color_gray_d7) //設定 國籍代碼的分隔線顏色
                .build()
        }

        /**
         * @return [VerifyCodeStyleSetting] 設定 驗證碼模式 樣式
         */
        fun createVerifyCodeStyleSetting(): VerifyCodeStyleSetting {
            // createButtonStyle2 is called twice here, once per button, so each button receives
            // its own new Builder rather than a shared one.
            return VerifyCodeStyleSetting.Builder()
                .setBackgroundColor(R.color.black_28292d) //設定 驗證碼頁面 背景顏色
                .setTitleTextColor(android.R.color.white) //設定 title 顏色 (white)
                .setEditTextInputInfoTextColor(android.R.color.white) //設定 驗證碼輸入框框文字顏色 (white)
                .setEditTextBorderColor(R.color.grey_a3978f) //設定 EditText 的邊框顏色
                .setCellphoneTextColor(R.color.red_ee5142) //設定 手機號碼 字串顏色
                .setResendButtonEnableTextColor(android.R.color.black) //設定 重發按鈕 按鈕能用的字串顏色
                .setVerifyCodeDurationTextColor(R.color.grey_a0) //設定 驗證碼等候顯示 字串顏色
                .setVerifyCodeSendHasDoneInfoTextColor(android.R.color.white) //設定 已發送提示的字串顏色
                .setRequestButtonStyleSettingBuilder(createButtonStyle2()) //設定 下一步 button 的樣式
                .setVerifySuccessImage(R.drawable.ic_singup_ok) //設定 驗證成功的 imgRes , 要記得是透明背景的 "圖" , 而不是有背景的 "圖片"
                .setSuccessAndUseAppButtonStyleSettingBuilder(createButtonStyle2()) //設定 以登入並使用 的 button 樣式
                .build()
        }


        /**
         * Returns an unbuilt ButtonStyleSetting.Builder, because the screen style setters take
         * builders. It differs from createButtonStyleFirstLogin only in the disabled text and
         * border colour (color_774e50 instead of color_gray_75).
         */
        private fun createButtonStyle(): ButtonStyleSetting.Builder {
            return ButtonStyleSetting.Builder() //這邊給入的是反灰的
                .setUnableTextColor(R.color.color_774e50) //設定 button 無法點擊時的 "字串顏色"
                .setEnableTextColor(android.R.color.white) //設定 button 可以點擊時,但尚未操作時的 "字串顏色"
                .setActiveTextColor(android.R.color.white) //設定 button 在操作時的 "字串顏色"
                .setUnableBackgroundColor(android.R.color.transparent) //設定 button 無法點擊時的 "背景 顏色"
                .setEnableBackgroundColor(R.color.color_651a16) //設定 button 可以點擊時,但尚未操作時的 "背景 顏色"
                .setActiveBackgroundColor(R.color.red_ee5142) //設定 button 在操作時的 "背景 顏色"
                .setUnableBorderColor(R.color.color_774e50) //設定 button 無法點擊時的 "邊框顏色"
                .setEnableBorderColor(R.color.color_651a16) //設定 button 可以點擊時,但尚未操作時的 "邊框顏色"
                .setActiveBorderColor(R.color.red_ee5142) //設定 button 在操作時的 "邊框顏色"
                .setBorderWidth(R.dimen._2sdp) //設定 button 的邊框寬度
        }

        /**
         * The disabled state is transparent with grey text and border. The enabled state uses the
         * darker color_651a16, and pressing switches to red_ee5142, the reverse of
         * createButtonStyle2.
         */
        private fun createButtonStyleFirstLogin(): ButtonStyleSetting.Builder {
            return ButtonStyleSetting.Builder()
                .setUnableTextColor(R.color.color_gray_75) //設定 button 無法點擊時的 "字串顏色"
                .setEnableTextColor(android.R.color.white) //設定 button 可以點擊時,但尚未操作時的 "字串顏色"
                .setActiveTextColor(android.R.color.white) //設定 button 在操作時的 "字串顏色"
                .setUnableBackgroundColor(android.R.color.transparent) //設定 button 無法點擊時的 "背景 顏色"
                .setEnableBackgroundColor(R.color.color_651a16) //設定 button 可以點擊時,但尚未操作時的 "背景 顏色"
                .setActiveBackgroundColor(R.color.red_ee5142) //設定 button 在操作時的 "背景 顏色"
                .setUnableBorderColor(R.color.color_gray_75) //設定 button 無法點擊時的 "邊框顏色"
                .setEnableBorderColor(R.color.color_651a16) //設定 button 可以點擊時,但尚未操作時的 "邊框顏色"
                .setActiveBorderColor(R.color.red_ee5142) //設定 button 在操作時的 "邊框顏色"
                .setBorderWidth(R.dimen._2sdp) //設定 button 的邊框寬度

        }


        /**
         * Used by every styled button except the first-use guest button. Enabled is red_ee5142 and
         * pressing darkens to color_651a16. A new Builder is made on each call, so no two style
         * settings share one.
         */
        private fun createButtonStyle2(): ButtonStyleSetting.Builder {
            //把所需button style return出去
            return ButtonStyleSetting.Builder()
                .setUnableTextColor(R.color.color_gray_75) //設定 button 無法點擊時的 "字串顏色"
                .setEnableTextColor(android.R.color.white) //設定 button 可以點擊時,但尚未操作時的 "字串顏色"
                .setActiveTextColor(android.R.color.white) //設定 button 在操作時的 "字串顏色"
                .setUnableBackgroundColor(android.R.color.transparent) //設定 button 無法點擊時的 "背景 顏色"
                .setEnableBackgroundColor(R.color.red_ee5142) //設定 button 可以點擊時,但尚未操作時的 "背景 顏色"
                .setActiveBackgroundColor(R.color.color_651a16) //設定 button 在操作時的 "背景 顏色"
                .setUnableBorderColor(R.color.color_gray_75) //設定 button 無法點擊時的 "邊框顏色"
                .setEnableBorderColor(R.color.red_ee5142) //設定 button 可以點擊時,但尚未操作時的 "邊框顏色"
                .setActiveBorderColor(R.color.color_651a16) //設定 button 在操作時的 "邊框顏色"
                .setBorderWidth(R.dimen._2sdp) //設定 button 的邊框寬度
        }
    }

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        // The instance-ID lookup runs asynchronously and is not awaited, and the config fetch
        // below starts at once. App.fcmDeviceToken may therefore still be unset when the login
        // page opens. A failure is only recorded in Crashlytics and does not stop the launch.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { result ->
                val token = result.token
                App.fcmDeviceToken = token
            }
            .addOnFailureListener {
                FirebaseCrashlytics.getInstance().recordException(it)
            }

        // Hands the launching intent and the notify server URL to the notification library before
        // the config fetch, so this runs even when a blocking dialog is shown later.
        NotificationClickCountUtil.dealSnExtraValue(this, Constant.notifyServerUrl, intent)
        checkAppConfigAndLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * 檢查遠端參數 確認是否可以登入
     */
    private fun checkAppConfigAndLogin() {
        // The GetParam value is passed as is to the remote-config library. The result arrives
        // later through the callback object below, possibly after the user has left this screen.
        FirebaseGetConfig.fetchAndActivate(
            this,
            GetParam(87),
            object : OnFetchAndActivate {
                override fun onSuccess(newConfig: AppConfig) {
                    // The callback can fire after the activity has started finishing, for example
                    // after a back press. Returning here avoids starting the login page or showing
                    // a dialog on a closing activity.
                    if (isFinishing) return
                    // Usable and under-review both proceed to login with the config's serverUrl.
                    // Update and maintenance show a non-cancelable dialog. Any other status does
                    // nothing and leaves the launch layout on screen.
                    when (newConfig.appStatus) {
                        // APP 可以使用
                        AppConfig.Status.APP_CAN_USE -> {
                            startCMLoginPage(newConfig.serverUrl)
                        }
                        // APP 審查中
                        AppConfig.Status.APP_IS_UNDER_REVIEW -> {
                            startCMLoginPage(newConfig.serverUrl)
                        }
                        // APP 需要更新
                        AppConfig.Status.APP_NEED_UPDATE -> {
                            // statusAnnouncement is passed straight through; the dialog itself
                            // swaps an empty one for a default string.
                            showNeedUpdateDialog(newConfig.statusAnnouncement)
                        }
                        // APP 在維護中
                        AppConfig.Status.APP_IS_IN_MAINTAIN -> {
                            showMaintainDialog(newConfig.statusAnnouncement)
                        }
                        else -> {
                        }
                    }
                }

                override fun onFailed(error: FirebaseGetConfig.Error, exception: Exception?, oldConfig: AppConfig?) {
                    if (isFinishing) return
                    // Only EXCEPTION proceeds to login. The other listed cases produce a message
                    // for showErrorDialog, and an unlisted error produces an empty string, so no
                    // dialog appears.
                    val errorMessage = when (error) {
                        FirebaseGetConfig.Error.NO_NETWORK -> {
                            "無網路"
                        }
                        FirebaseGetConfig.Error.EXCEPTION -> {
                            // 若 config 有單次成功拿到過就用舊的  沒有就用預設
                            val serverUrl = oldConfig?.serverUrl ?: "https://mobile.app.example//"
                            startCMLoginPage(serverUrl)
                            // Returning skips the error-dialog step below, since the login page
                            // has already been started and this activity finished.
                            return
                        }
                        FirebaseGetConfig.Error.STATUS_ERROR -> {
                            "參數錯誤"
                        }
                        else -> ""
                    }
                    if (errorMessage.isNotEmpty()) {
                        showErrorDialog(errorMessage)
                    }
                }
            }
        )
    }

    /**
     * 帶入本地保留的登入資料 開啟登入頁面
     */
    private fun startCMLoginPage(serverUrl: String) {
        // Credentials are read at launch time from the login library's shared preferences.
        // Account, password and notification token come only from there, while guid and token may
        // fall back to UserService.
        val localStorage = LoginLibrarySharedPreferenceManager.getInstance(this)

        //優先使用登入模組存的資料 沒有才用 UserService 存的
        val guid = if (!localStorage.memberGuid.isNullOrEmpty()) {
            localStorage.memberGuid
        } else {
            UserService.instance.savedAccount?.guid
        }
        // guid and token are chosen independently of each other. For example, with memberGuid
        // empty but authToken set, guid comes from UserService's saved account and token from
        // local storage. If neither source has a value, the result is null.
        val token = if (!localStorage.authToken.isNullOrEmpty()) {
            localStorage.authToken
        } else {
            UserService.instance.savedAccount?.authToken
        }

        // Bundles the app ID, the server URL chosen by the config step and the stored credentials
        // into BackportSupport, which is handed to the IntentBuilder below.
        val backportSupport = LoginLibraryMainActivity.IntentBuilder.BackportSupport(
            Constant.appID,
            serverUrl,
            guid,
            token,
            localStorage.userAccount,
            localStorage.userPassword,
            localStorage.notificationToken
        )

        // The extra must hold an Enums.ShortCutDestination, because the cast throws if it holds
        // another type. The destination is pushed into App.redirectShortCutSubject before the
        // login page starts.
        if (intent.hasExtra("BundleKey:ShortCut")) {
            val shortCutDestination = intent.getSerializableExtra("BundleKey:ShortCut") as Enums.ShortCutDestination
            App.redirectShortCutSubject.onNext(shortCutDestination)
        }

        // A non-zero common target type routes to handleFCMNotification. Zero routes to
        // handleAppNotification, which checks the app's own target type instead.
        val commonNotification = CommonNotification(intent)
        if (commonNotification.getCommonTargetType() != 0) {
            handleFCMNotification(commonNotification)
        } else {
            handleAppNotification(commonNotification)
        }

        // Login success is handled by CustomDealLoginSuccess and results by
        // BoringLogInResultListener. Each of the four screens gets a freshly built style from the
        // companion builders.
        startActivity(
            LoginLibraryMainActivity
                .IntentBuilder(
                    this,
                    backportSupport,
                    CustomDealLoginSuccess()
                )
                .setLoginResultListener(BoringLogInResultListener())
                .setLoginStyleSetting(createLoginStyleSetting())
                .setRegisterStyleSetting(createRegisterStyleSetting())
                .setForgotPasswordStyleSetting(createForgotPasswordStyleSetting())
                .setVerifyCodeStyleSetting(createVerifyCodeStyleSetting())
                .build()
        )
        // Turns off the transition animation and then finishes, so the launch screen leaves the
        // back stack and pressing back on the login page does not return here.
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * Called only from startCMLoginPage, before the login activity is started. Article and
     * chat-room targets are deliberately ignored here.
     */
    private fun handleFCMNotification(commonNotification: CommonNotification) {
        when {
            commonNotification.getCommonTargetType() == 0 -> {
            }
            (commonNotification.getCommonTargetType() == CommonTargetType.DOC_NO.value ||/*新增文章*/
                    commonNotification.getCommonTargetType() == CommonTargetType.ROOM_ID.value) -> { /*聊天室*/
                // do nothing
            }
            commonNotification.getCommonTargetType() == CommonTargetType.ANNOUNCEMENT.value -> { /*推播公告*/
                // An announcement becomes a dialog only while the app is in the foreground;
                // otherwise it is dropped. The dialog data is posted to
                // MainActivity.notifyDialogDataSender rather than shown by this activity.
                if (App.isAppInForeground.value == true) {
                    val dialogData = DialogData(commonNotification.getTitle(), commonNotification.getMessage(), getString(R.string.confirm))
                    MainActivity.notifyDialogDataSender.onNext(dialogData)
                }
            }
            commonNotification.getCommonTargetType() == CommonTargetType.WEB_URL.value -> {

                // A WEB_URL notification without a web URL is ignored.
                val webUrl = commonNotification.getWebUrl() ?: return
                val dynamicLink = Uri.parse(webUrl)

                // Link resolution is asynchronous and can complete after this activity has called
                // finish(). The listeners touch no views; they only log, record errors and post to
                // subjects.
                Firebase.dynamicLinks
                    .getDynamicLink(dynamicLink)
                    .addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
                        Log.d("FCMNotification", "addOnSuccessListener link = ${pendingDynamicLinkData}")
                        // Non-null data means Firebase recognised the URL as a dynamic link, so
                        // the parsed Uri goes to the RedirectLink resolved from Koin. Otherwise
                        // the URL is treated as a plain URL and sent to App.redirectURLSubject,
                        // but only while the app is in the foreground.
                        if (pendingDynamicLinkData != null) {
                            Log.d("FCMNotification", "is dynamic link url = $webUrl")
                            getKoin().get<RedirectLink>().toDynamicLinkSubject.onNext(dynamicLink)

                        } else if (App.isAppInForeground.value == true) {
                            Log.d("FCMNotification", "is normal url = $webUrl")
                            App.redirectURLSubject.onNext(webUrl)
                        }
                    }
                    .addOnFailureListener {
                        Log.d("FCMNotification", "addOnFailureListener")
                        // A resolution failure is only logged and reported, so the notification
                        // then leads nowhere.
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
            }
            else -> {
                Log.d("FCMNotification", "CommonTargetType = else")
            }
        }
    }

    /**
     * Only EXTERNAL_URL targets are acted on. Any other target type, and a missing URL, fall
     * through with no effect. The URL is forwarded only while the app is in the foreground.
     */
    private fun handleAppNotification(commonNotification: CommonNotification) {
        if (commonNotification.getTargetType() == AppTargetType.EXTERNAL_URL.value) {
            val url = commonNotification.getUrl() ?: return
            if (App.isAppInForeground.value == true) {
                App.redirectExternalUrlSubject.onNext(url)
            }
        }
    }

    /**
     * An empty announcement falls back to the default update text. The store link opens with
     * no-history, new-document and multiple-task flags, which give it a separate task, and then
     * this activity finishes. setCancelable(false) blocks back presses and outside taps, so the
     * button is the only way out.
     */
    private fun showNeedUpdateDialog(announcement: String) {
        val message = announcement.ifEmpty { getString(R.string.has_new_version_goto_update) }
        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setTitle(getString(R.string.announcement))
            .setMessage(message)
            .setPositiveButton(getString(R.string.go_to_store)) { dialog, which ->
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=cmoney.com.boringchan")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                startActivity(intent)
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Maintenance blocks the app: the dialog cannot be dismissed, and confirm only finishes the
     * activity without ever opening login.
     */
    private fun showMaintainDialog(announcement: String) {
        val message = announcement.ifEmpty { getString(R.string.in_maintain) }
        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setTitle(getString(R.string.announcement))
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { dialog, which ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Used for the NO_NETWORK and STATUS_ERROR failures. There is no retry; confirming only
     * finishes the activity, so the user must relaunch the app to try again.
     */
    private fun showErrorDialog(msg: String) {
        AlertDialog.Builder(this, R.style.AlertDialogStyle)
            .setMessage(msg)
            .setPositiveButton(R.string.confirm) { dialog, which ->
                finish()
            }
            .setCancelable(false)
            .show()
    }
}
