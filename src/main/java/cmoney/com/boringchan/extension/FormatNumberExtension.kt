/*
 * Formats an Int with the default locale's grouping, for example 1234567 as "1,234,567" in
 * English.
 */
package cmoney.com.boringchan.extension

import java.text.NumberFormat

fun Int.toSplitInThousand(): String {
    val f = NumberFormat.getNumberInstance()
    f.minimumFractionDigits = 0
    return f.format(this)
}
