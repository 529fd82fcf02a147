/*
 * Maps each login-library API call to the action string it sends, with DEFAULT as the fallback.
 * Each constant overrides getAction() from IApi with its own fixed string. The companion's getApi
 * resolves a constant from its enum name.
 */
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class ApiAction : IApi{

    /**
     * api default.
     */
    DEFAULT{
        override fun getAction(): String {
            return  "default"
        }
    },

    /**
     * auto log in
     */
    AUTO_LOGIN{
        override fun getAction(): String {
            return  ""
        }
    },

    /**
     * mobile log in
     */
    CELLPHONE_LOGIN{
        override fun getAction(): String {
            return  "loginbycellphone"
        }
    },

    /**
     *email log in
     */
    EMAIL_LOGIN{
        override fun getAction(): String {
            return  "GetLoginGuid"
        }
    },

    /**
     * facebook sdk login
     */
    FACEBOOK_SDK_LOGIN{
        override fun getAction(): String {
            return  "FB_SDK_登入"
        }
    },

    /**
     * facebook login
     */
    FACEBOOK_LOGIN{
        override fun getAction(): String {
            return  "FacebookLogin"
        }
    },

    /**
     * get auth
     */
    GET_AUTH{
        override fun getAction(): String {
            return  "GetAuth"
        }
    },

    /**
     * get account info
     */
    GET_ACCOUNT_INFO{
        override fun getAction(): String {
            return  "getaccountinfo"
        }
    },

    /**
     * get member profile
     */
    GET_MEMBER_PROFILE{
        override fun getAction(): String {
            return  "GetMemberProfile"
        }
    },

    /**
     *GuestRegister
     */
    GUEST_REGISTER{
        override fun getAction():String{
            return "registerguestaccount"
        }
    };

    companion object {
        /**
         * 經由名稱取得對應 api,找不到時回傳 DEFAULT
         * @param apiName 傳入的字串
         * @return ApiAction
         */
        fun getApi(apiName:String):ApiAction{
            // Matches against the constant's name, not its action string, and the match is
            // case-sensitive: getApi("GET_AUTH") returns GET_AUTH, while getApi("GetAuth") and
            // getApi("get_auth") match nothing.
            values().forEach {
                if (it.name == apiName)
                    return it
            }
            // Any unknown name ends here, so a caller cannot tell a failed lookup from a real
            // DEFAULT request.
            return DEFAULT
        }
    }
}
