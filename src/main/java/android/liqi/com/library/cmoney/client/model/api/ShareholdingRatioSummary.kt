package android.liqi.com.library.cmoney.client.model.api

/**
 *
 * KEY:RetailInvestorsRatio （散戶比例）
 * KEY:institutionalInvestorsRatio （法人比例）
 * KEY:insiderRatio （內部人申報）
 *
 */
data class ShareholdingRatioSummary(
        val dateString:String,
        val RetailInvestorsRatio :String?,
        val institutionalInvestorsRatio :String?,
        var insiderRatio:String?
)
