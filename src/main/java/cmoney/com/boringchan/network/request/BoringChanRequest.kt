/*
 * Groups the shared settings for this app's service calls. DataInterface gives implementers a base
 * URL and JSON headers, and the enums hold the endpoint paths, action names and DtNo codes sent as
 * strings through their value or code fields. BoringChangKChartRequest reads its DtNo codes from
 * here.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.network.BasicClient
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

class BoringChanRequest {
    interface DataInterface<T : Any> : BasicClient.DataInterface<T> {
        /**
         * This is a getter, so the URL is read from APIClientManager.sharedManager on every access
         * rather than fixed when a request is built. Changing the manager's baseUrl therefore
         * affects later reads.
         */
        override val basePath: String get() {
            return APIClientManager.sharedManager.baseUrl
        }

        override val baseHeaders: Map<String, String>? get() {
            return mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json"
            )
        }

        /**
         * Returns null, so implementers add no headers of their own unless they override this.
         */
        override val headers: Map<String, String>? get() {
            return null
        }
    }

    companion object {
        const val AppId = 9
    }

    enum class Path(val value: String) {
        COMMON_SERVICE("/BoringChanService/ashx/BoringChan.ashx"),
        GET_DTNO_DATA("/MobileService/ashx/GetDtnoData.ashx"),
        GET_TICK("/MobileService/ashx/InstantTrading/InstantTrading.ashx"),
        GET_APP_NOTICE("/cm-service/CMService.asmx/GetAppNoticeInJson"),
        SET_APP_NOTICE("/cm-service/CMService.asmx/SetAppNoticeSubscriptionInJson"),
    }

    enum class Action(val value: String) {
        GET_BORING_CONDITION_BULL("getboringconditionbull"),
        GET_BORING_CONDITION_BEAR("getboringconditionbear"),
        GET_DTNO_DATA("getdtnodata"),
        GET_NEW_TICK_INFO("GetNewTickInfo"),
        ADD_OR_MODIFY_CONDITIONS("addormodifyconditions"),
        GET_CONDITIONS("getconditionlist"),
        DELETE_CONDITIONS("deletecondition"),
        ACTIVE_CONDITIONS("activecondition"),
        GET_CONDITION_DETAIL("getconditiondetail"),
        DELETE_PUSH("deletewebpush"),
        GET_PUSH_LIST("getwebpushlist")
        ;
    }

    /**
     * Each constant carries the string sent as the DtNo parameter. BoringChangKChartRequest maps
     * each Enums.KChartType to one of the first four.
     */
    enum class DtNo(val code: String) {
        DAY_K("2257170"),
        WEEK_K("2335406"),
        RECOVER_DAY_K("4135492"),
        RECOVER_WEEK_K("4135389"),
        FUTURES("1879179"),
        WARRANT("1879152"),
        DAY_TRADE("2329757"),
    }
}
