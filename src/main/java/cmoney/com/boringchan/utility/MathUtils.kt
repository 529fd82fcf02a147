/*
 * Formats numeric strings for display and turns null or unparseable input into "-". Each public
 * method first passes the text through CommonUtils.getValueOrHyphen and treats a "-" result as no
 * value. Any other result is parsed as a Double and handed, together with a DecimalFormat pattern,
 * to toHalfUpDecimal, which rounds ties away from zero. The methods differ only in how they pick
 * the pattern and whether they clamp the value to a run of nines.
 */
package cmoney.com.boringchan.utility

import android.liqi.com.library.utility.CommonUtils

import java.math.RoundingMode
import java.text.DecimalFormat

object MathUtils {

    fun get4DigitOrHyphen(value: String?): String {
        value?.let {
            var result = CommonUtils.getValueOrHyphen(it, Double)
            if (result != "-") {
                val valueNum = result.toDouble()
                // Fewer decimals are kept as the value grows: 1234.56 gives "1235", 250 gives
                // "250.0" and 5.678 gives "5.68". Negative numbers always fall to the last branch,
                // so -2000 gives "-2000.00".
                result = when {
                    valueNum >= 1000 -> {
                        toHalfUpDecimal(valueNum, "####")
                    }
                    valueNum >= 100 -> {
                        toHalfUpDecimal(valueNum, "###.0")
                    }
                    else -> {
                        toHalfUpDecimal(valueNum, "#0.00")
                    }
                }
            }
            return result
        }?: return "-"
    }

    fun get2FloatOrHyphen(value: String?): String {
        value?.let {
            val num = CommonUtils.getValueOrHyphen(it, Double)
            if (num != "-") {
                return toHalfUpDecimal(num.toDouble(), "#0.00")
            } else {
                return num
            }
        }?: return "-"
    }

    /**
     * 以正負號判別並取得限制長度的整數, ex: 100, -99999
     *
     * @param value 整數的值 ex: 333.333, -9999.99, 88
     * @param digit 限制整數的長度(10進位下的位數), ex: 3, 5, 4
     *
     * @return 正規化後的整數字串, ex: 333, -9999, 88
     */
    fun getIntegerStringOrHyphen(value: String?, digit: Int): String {
        value?.let {
            CommonUtils.getValueOrHyphen(it, Double).let { valueStr ->
                if (valueStr != "-") {
                    // A digit count of 0 turns off clamping and only rounds to a whole number.
                    if (digit == 0) {
                        return toHalfUpDecimal(valueStr.toDouble(), "#0")
                    } else {
                        // The limit is digit nines. With digit 3, 1234.5 yields "999", -1000
                        // yields "-999" and 12.5 rounds to "13".
                        var result = "9".repeat(digit)
                        val valueNum = valueStr.toDouble()
                        result = when {
                            valueNum > result.toDouble() -> result
                            valueNum < -result.toDouble() -> "-$result"
                            else -> toHalfUpDecimal(valueNum, "#0")
                        }
                        return result
                    }
                }
                return valueStr
            }
        }?: return "-"
    }

    /**
     * 以正負號判別並取得限制長度的浮點數字串, ex: 9.9, -99.9, 999.9
     *
     * @param value 浮點數的值 ex: 333.333, -999999.99, 88
     * @param integerDigit 限制整數部分的長度(10進位下的位數), ex: 3, 5, 4
     * @param decimalDigit 限制小數部分的長度(10進位下的位數), ex: 1, 2, 3
     *
     * @return 正規化後的浮點數字串, ex: 333.3, -999999.9, 88.0
     */
    fun getFloatStringOrHyphen(value: String?, integerDigit: Int, decimalDigit: Int = 1): String {
        value?.let {
            CommonUtils.getValueOrHyphen(it, Double).let { valueStr ->
                if (valueStr != "-") {
                    // decimalDigit sets how many zeros follow the point, so the default of 1 gives
                    // the pattern "#0.0".
                    val decimalPattern = "0".repeat(decimalDigit)
                    val pattern = "#0.$decimalPattern"
                    if (integerDigit == 0) {
                        return toHalfUpDecimal(valueStr.toDouble(), pattern)
                    } else {
                        // The clamp compares the raw value before rounding. With integerDigit 2
                        // and decimalDigit 1 the limit is 99.9, so both 123 and 99.94 yield
                        // "99.9", while 5.25 rounds to "5.3".
                        var maxThreshold = "9".repeat(integerDigit)
                        val decimalThreshold = "9".repeat(decimalDigit)
                        maxThreshold = "$maxThreshold.$decimalThreshold"
                        val valueNum = valueStr.toDouble()
                        val result = when {
                            valueNum > maxThreshold.toDouble() -> maxThreshold
                            valueNum < -maxThreshold.toDouble() -> "-$maxThreshold"
                            else -> toHalfUpDecimal(valueNum, pattern)
                        }
                        return result
                    }
                }
                return valueStr
            }
        }?: return "-"
    }


    /**
     * A new DecimalFormat is built on each call, and HALF_UP makes an exact tie such as 2.5 round
     * away from zero to 3.
     */
    private fun toHalfUpDecimal(value: Double, pattern: String): String {
        val decimalFormat = DecimalFormat(pattern).apply {
            roundingMode = RoundingMode.HALF_UP
        }
        return decimalFormat.format(value)
    }
}
