/*
 * Holds one chart point; with no SerializedName, Gson uses the property names, such as Volumn, as
 * JSON keys.
 */
package android.liqi.com.library.cmoney.client.model

data class ChartData(
        val ClosePrice:Double,
        val Time:Long,
        val Volumn:Int
)
