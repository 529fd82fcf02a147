/*
 * Supplies LiveData for a settings screen. On construction it restores the screen-always-on flag
 * from StorageCacheManager and formats the app version text. It also subscribes to UserService's
 * user stream on the main thread and derives the authority and expiry labels from each user.
 * setScreenAlwaysOn updates the LiveData and the stored flag together. sendSuggestion posts text
 * to MobileService and reports an ApiResult on subjectSendSuggestionResult. All subscriptions
 * collect in a CompositeDisposable that onCleared clears.
 */
package cmoney.com.boringchan.viewModel

import android.app.Application
import android.content.Context
import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.model.UserAuthState
import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.formatString
import android.liqi.com.library.utility.CommonUtils
import android.liqi.com.library.utility.StorageCacheManager

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import cmoney.com.boringchan.R
import cmoney.com.boringchan.extension.isPro
import cmoney.com.boringchan.model.api.ApiResult

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.util.Date

class MoreMainViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = javaClass.simpleName


    private var disposables = CompositeDisposable()


    val liveDataIsScreenAlwaysOn: MutableLiveData<Boolean> = MutableLiveData()
    val liveDataVersionText: MutableLiveData<String> = MutableLiveData()
    val liveDataUser: MutableLiveData<UserProfile> = MutableLiveData()
    val liveDataAuthText: MutableLiveData<String> = MutableLiveData()
    val liveDataExpireText: MutableLiveData<String> = MutableLiveData()

    val subjectSendSuggestionResult: PublishSubject<ApiResult> = PublishSubject.create()

    init {
        val cachedScreenStatus = StorageCacheManager.getBoolean(SKEY_SCREEN_ALWAYS_ON)
        // A missing cached value (null) is treated as off.
        liveDataIsScreenAlwaysOn.value = cachedScreenStatus ?: false

        liveDataVersionText.value = String.format(
            context.getString(R.string.format_version),
            CommonUtils.getAppVersionName(context)
        )

        // The switch to the main thread is needed because LiveData.value may only be assigned on
        // the main thread.
        UserService.instance.userSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { user ->

                liveDataUser.value = user
                liveDataAuthText.value = genAuthText(user.authState)
                liveDataExpireText.value = genExpireText(user.expireDate)


            }.addTo(disposables)


    }

    private fun genAuthText(authState: UserAuthState): String {

        // isPro() picks the paid or the trial label, which is then inserted into the authority
        // column template.
        val authText = if (authState.isPro())
            context.getString(R.string.auth_state_paid)
        else
            context.getString(R.string.auth_state_trial)

        val template = context.getString(R.string.format_column_name_authority)
        return String.format(template, authText)
    }

    /**
     * Both branches use the same expiry template. A null date fills it with "-". Otherwise the
     * date is formatted with FORMAT_DATE, giving a four-digit year, two-digit month and two-digit
     * day joined by hyphens.
     */
    private fun genExpireText(expireDate: Date?): String {

        fun getEmptyText() = String.format(context.getString(R.string.format_column_name_expire_date), "-")

        return expireDate?.run {
            val template = context.getString(R.string.format_column_name_expire_date)
            String.format(template, this.formatString(FORMAT_DATE))
        } ?: getEmptyText()
    }

    /**
     * Read from the Application on each access, so it is always the application context, never an
     * activity.
     */
    private val context: Context
        get() = this.getApplication<Application>()


    fun setScreenAlwaysOn(turnOn: Boolean) {
        liveDataIsScreenAlwaysOn.value = turnOn
        // Persisted so that the next construction's init restores this choice.
        StorageCacheManager.putBoolean(SKEY_SCREEN_ALWAYS_ON, turnOn)
    }

    /**
     * Throws NullPointerException before any request is made if the user has no guid or no auth
     * token. A successful response counts as success only when the body's state is SUCCESS, and it
     * carries the server's message. A transport failure reports false with the exception's
     * localized message.
     */
    fun sendSuggestion(content: String) {
        val disposable = MobileService.getInstance().sendSuggestion(
            content,
            CommonUtils.getAppVersionName(context),
            UserService.instance.guid ?: (throw NullPointerException()),
            UserService.instance.authToken ?: (throw NullPointerException())
        ).subscribe { result ->

            result.success { body ->
                subjectSendSuggestionResult.onNext(ApiResult(
                    isSuccess = body.getState() == ResponseCodeData.ResponseCodeState.SUCCESS,
                    message = body.message
                ))
            }


            result.failure { ex ->
                subjectSendSuggestionResult.onNext(ApiResult(false, ex.localizedMessage))
            }

        }

        disposables.add(disposable)
    }


    override fun onCleared() {
        super.onCleared()
        // clear() disposes every collected subscription but leaves the container usable.
        disposables.clear()
    }

    companion object {
        private const val SKEY_SCREEN_ALWAYS_ON = "StorageKey:ScreenAlwaysOn"
        private const val FORMAT_DATE = "yyyy-MM-dd"
    }
}
