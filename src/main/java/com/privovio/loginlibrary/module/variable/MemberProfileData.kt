/*
 * Holds one member's profile as an immutable value built from two backend responses and the member
 * key. Each update overload returns a copy that overwrites only its own group of fields, so calls
 * can be chained in any order and fields from the other source keep their values. Defaults of -1
 * and "" stand for data not yet loaded.
 */
package com.privovio.loginlibrary.module.variable

import com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo
import com.privovio.backend2.common.service.api.getmemberprofile.MemberProfile

data class MemberProfileData(

    //會員識別
    val memberPk: Int = -1,

    //暱稱
    val nickName: String = "",

    //大頭貼路徑
    val headImagePath: String = "",

    //是否綁定登入信箱
    val hasBindingLoginEmail: Boolean = false,

    //登入信箱
    val loginEmail: String = "",

    //是否有未驗證聯絡信箱
    val hasUnverifiedContactEmail: Boolean = false,

    //聯絡信箱
    val contactEmail: String = "",

    //是否綁定臉書
    val hasBindFb: Boolean = false,

    //fb連結
    val fbUrl: String = "",

    //fb信箱
    val fbEmail: String? = null,

    //是否使用fb照片
    val isUseFbImage: Boolean = false,

    //fb照片路徑
    val fbImagePath: String? = "",

    //是否有綁定手機
    val hasBindingCellphone: Boolean = false,

    //手機
    val cellphone: String = "",

    //註冊時間
    val registerTime: String = "",

    //頻道id
    val channelId: Long = -1L,

    //頻道頭貼
    val channelImagePath: String? = null
) {
    /**
     * Null fields fall back to the defaults, but fbImagePath falls back to "" while
     * channelImagePath passes null through unchanged.
     */
    internal fun update(memberInfo: MemberProfile):MemberProfileData{
        return this.copy(
            channelId = memberInfo.channelId ?: -1,
            nickName = memberInfo.nickName ?: "",
            headImagePath = memberInfo.imagePath ?: "",
            loginEmail = memberInfo.email ?: "",
            hasBindFb = memberInfo.hasBindedFb ?: false,
            isUseFbImage = memberInfo.isUseFbImage ?: false,
            fbImagePath = memberInfo.fbImage ?: "",
            channelImagePath = memberInfo.channelImage
        )
    }

    /**
     * hasBindingCellphone is derived from cellphone, so a null or empty cellphone gives false and
     * any non-empty number gives true. registerTime is turned into text by the template, with null
     * becoming "". fbEmail keeps a null as null.
     */
    internal fun update(cellphoneAccountInfo: AccountInfo):MemberProfileData{
        return this.copy(
            hasBindingLoginEmail = cellphoneAccountInfo.hasBindingAccount ?: false,
            hasUnverifiedContactEmail = cellphoneAccountInfo.hasUnverifiedContactEmail ?: false,
            contactEmail = cellphoneAccountInfo.contactEmail ?: "",
            fbUrl = cellphoneAccountInfo.fbUrl ?: "",
            fbEmail = cellphoneAccountInfo.fbMail,
            hasBindingCellphone =  cellphoneAccountInfo.cellphone?.isNotEmpty() ?: false,
            cellphone = cellphoneAccountInfo.cellphone ?: "",
            registerTime = "${cellphoneAccountInfo.registerTime ?: ""}"
        )
    }

    /**
     * Only memberPk changes, and every other field keeps its value.
     */
    internal fun update(memberPk: Int):MemberProfileData = this.copy(memberPk = memberPk)
}
