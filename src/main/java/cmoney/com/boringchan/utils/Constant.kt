package cmoney.com.boringchan.utils

object Constant {
    const val LiTsaiBaoAppId = 2261L
    const val HIDE_EMPTY_VALUE = "-"
    const val TERMS_LINK = "https://www.stockapp.example/member/tos.aspx"
    const val PRIVACY_LINK = "https://www.stockapp.example/member/privacy.aspx"
    const val COPY_RIGHT_LINK = "https://www.stockapp.example/member/cr.aspx"

    // 加權指數
    const val TAIEX_CODE = "TWA00"

    // 櫃買指數
    const val OTC_INDEX_CODE = "TWC00"

    const val OFFICIAL_HTTP_URL = "https://api.stockapp.example/"
    const val OFFICIAL_WEB_SOCKET_HTTP_URL = "https://api.stockapp.example/"
    const val OFFICIAL_V2_HTTP_URL = "https://mobile.stockapp.example/"
    /**
     * Declared after OFFICIAL_V2_HTTP_URL: a const val may only refer to one declared above it.
     */
    const val serverUrl = OFFICIAL_V2_HTTP_URL
    const val OFFICIAL_V2_WEB_SOCKET_HTTP_URL = "https://mobile.stockapp.example/"
    const val OFFICIAL_WEB_SOCKET_URL = "wss://www.stockapp.example:8091"
    /**
     * Ends with a colon, so a port number must be appended before use.
     */
    const val OFFICIAL_V2_WEB_SOCKET_URL = "wss://www.stockapp.example:"
    /** The notification server (click counts from LaunchActivity, the push service's user data); a setting, as the other hosts are. */
    var notifyServerUrl = "https://mobile.app.example/"
    /**
     * Only this object can change the value; other code reads it but cannot assign it.
     */
    var appID = 9
        private set

    /**
     * Keys for Bundle or Intent extras; each value carries the "BundleKey:" prefix so keys from
     * different screens stay distinct.
     */
    object BundleKey {
        const val Model = "BundleKey:Model"

        const val RecyclerViewSyncHelper = "BundleKey:RecyclerViewSyncHelper"

        // 系統自訂選股 id
        const val DocNo = "BundleKey:DocNo"

        // 名稱
        const val Name = "BundleKey:Name"

        // Long or Short 監控
        const val LongOrShort = "BundleKey:LongOrShort"

        // Cloud Monitor Notifications
        const val CloudMonitorNotifications = "BundleKey:CloudMonitorNotifications"

        const val CheckableCloudMonitorNotifications = "BundleKey:CheckableCloudMonitorNotifications"

        // 瀏覽人次
        const val ViewCount = "BundleKey:ViewCount"

        /** WebView Url */
        const val Url = "BundleKey:Url"

        // Cloud Monitor ShortCut
        const val ShortCut = "BundleKey:ShortCut"

        const val Id = "BundleKey:Id"

        /** Room name */
        const val RoomId = "BundleKey:Room"

        const val Index = "BundleKey:Index"
    }

    /**
     * Request codes must stay unique within the activity that receives results; 9000 to 9004 are
     * used here.
     */
    object RequestCode {
        // 從群組選股來的，瞭解基本面得到到的 request code
        const val ChooseFromGroupStocks = 9000

        // 從選股來的，瞭解基本面得到的 request code
        const val ChooseFromSearchStocks = 9001

        // Open system edit monitor condition 得到的 request code
        const val EditMonitorCondition = 9002

        // Delete cloud monitor notification
        const val DeleteCloudMonitorNotification = 9003

        // Open specific GroupStock doc list from activity request code
        const val OpenGroupStockDocList = 9004
    }

    object ErrowMsg {
        /**
         * Message text shown when the member has reached the limit of enabled conditions.
         */
        const val MonitorTrialLimit = "該會員的啟用條件數量已達上限。"
    }

    /**
     * Keys for persisted preferences; renaming a value orphans data already saved under the old
     * key.
     */
    object StorageKey {
        // Key for storing long filter settings
        const val LongFilterSettings = "StorageKey:LongFilterSettings"

        // Key for storing long current sorting method
        const val LongCurrentSortingMethod = "StorageKey:LongCurrentSortingMethod"

        // Key for storing long filter monitor target
        const val LongFilterMonitorTarget = "StorageKey:LongFilterMonitorTarget"

        // Key for storing short filter settings
        const val ShortFilterSettings = "StorageKey:ShortFilterSettings"

        // Key for storing short current sorting method
        const val ShortCurrentSortingMethod = "StorageKey:ShortCurrentSortingMethod"

        // Key for storing short filter monitor target
        const val ShortFilterMonitorTarget = "StorageKey:ShortFilterMonitorTarget"

        // Recent notification read time
        const val LatestNotificationReadTime = "StorageKey:LatestNotificationReadTime"

        // Session
        const val Session = "StorageKey:Session"

        // 螢幕常亮
        const val ScreenAlwaysOn = "StorageKey:ScreenAlwaysOn"
    }
}
