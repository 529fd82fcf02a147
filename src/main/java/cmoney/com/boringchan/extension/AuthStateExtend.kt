/*
 * Classifies a UserAuthState as paid or free: APP_PAID and PC_PAID count as pro, Trial and Custom
 * as free, so isFree always returns the opposite of isPro.
 */
package cmoney.com.boringchan.extension

import android.liqi.com.library.cmoney.client.model.UserAuthState

fun UserAuthState.isPro(): Boolean =
    when (this) {
        is UserAuthState.APP_PAID,
        UserAuthState.PC_PAID -> true
        is UserAuthState.Trial,
        is UserAuthState.Custom -> false
    }

fun UserAuthState.isFree(): Boolean =
    when (this) {
        is UserAuthState.APP_PAID,
        UserAuthState.PC_PAID -> false
        is UserAuthState.Trial,
        is UserAuthState.Custom -> true
    }
