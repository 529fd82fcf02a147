/*
 * Groups stock keys by target category for Gson to read, plus a list of custom targets.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Unannotated fields use their own names as JSON keys. The sets drop duplicate keys, while
 * customTargets keeps order and duplicates.
 */
data class StockTarget(val TseAndOtc: Set<String> = emptySet(),//上市櫃公司
                       val StockFutures: Set<String> = emptySet(),//股票期貨
                       val DayTrade: Set<String> = emptySet(),//現股當沖
                       @SerializedName("IssuanceOfWarrants")
                       val warrants: Set<String> = emptySet(),//認購認售
                       @SerializedName("IssuanceOfConvertibleBonds")
                       val convertibleBonds: Set<String> = emptySet(),//可轉債
                       var customTargets: List<String> = emptyList()

)
