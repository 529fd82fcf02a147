package android.liqi.com.library.cmoney.client.service

/**
 * Reason:  回傳基礎清單基本格式
 */
data class InfoData(
        val Rows: ArrayList<Array<String>>
)
