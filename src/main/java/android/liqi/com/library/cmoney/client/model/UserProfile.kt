package android.liqi.com.library.cmoney.client.model

import java.util.Date

/**
 * 存放目前登入用戶資訊的資料
 */
data class UserProfile(
    val avatarPath: String,
    val nickname: String,
    val email: String,
    var authState: UserAuthState = UserAuthState.Trial,
    var expireDate: Date? = null,
    val channelId: Int = 0,
    val channelImage: String = "",
    val fbImage: String = "",
    val hasBindedFb: Boolean = false,
    val isUseFbImage: Boolean = false,
    val registerTime: Long = 0L,
    val memberPK: Int = 0
)
