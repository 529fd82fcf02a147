package cmoney.com.boringchan.model.api

import com.privovio.backend2.billing.service.common.Authorization

/**
 * 授權事件
 */
sealed class AuthorityEvent {
    /**
     * 授權成功
     * @param authorization [Authorization] 授權資訊
     */
    data class Success(val authorization: Authorization) : AuthorityEvent()

    /**
     * 授權失敗
     * @param throwable [Throwable] 錯誤訊息
     */
    data class Fail(val throwable: Throwable) : AuthorityEvent()
}
