package android.liqi.com.library.cmoney.client.model.api

/**
 *
 * 大盤日K
 *
 */
data class KLineData(
        /**
         * 年月日
         */
        val dateString: String,
        /**
         * 開盤價
         */
        val open: String,

        /**
         * 最高
         */
        val high: String,

        /**
         * 最低
         */
        val low: String,

        /**
         * 收盤
         */
        val close: String,

        /**
         * 漲跌
         */
        val updown:String,

        /**
         * 漲跌幅
         */
        val updownRatio:String,

        /**
         * 成交張
         */
        val totalVolume:String
)
