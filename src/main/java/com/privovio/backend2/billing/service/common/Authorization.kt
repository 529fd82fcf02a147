/*
 * Value built by BillingWebImpl.getAuthStatus, which supplies Free and epoch zero for missing
 * fields.
 */
package com.privovio.backend2.billing.service.common

import java.util.Date

/**
 * 會員授權狀態：授權的等級與到期時間
 */
data class Authorization(
    val state: State,
    val expireTime: Date
) {
    enum class State {
        /** 免費 */
        Free,

        /** 電腦版（含手機） */
        Pc,

        /** 手機版 */
        Phone
    }
}
