/*
 * Gathers stand-alone Android helpers for number parsing and formatting, dp and sp to pixel
 * conversion, shared date formats, random dates, and intents for a browser, share target or store
 * page. It also reads assets, looks up the app version, keeps the screen on and shows toasts. Most
 * methods stand alone; formatValueIfNumber chains isInteger into rounded, and goTWGooglePlay
 * builds a URL for goWebSite. The two SimpleDateFormat fields are shared, replaceable state on the
 * object.
 */
package android.liqi.com.library.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Toast

import java.io.IOException
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object CommonUtils {

    private var TAG = "CommonUtils"

    // MARK: - number (format)

    // 傳入數字字串 判斷是否是整數
    fun isInteger(number: String): Boolean {
        // Throws NumberFormatException for text that is not a number, which formatValueIfNumber
        // catches.
        val bigDecimal = BigDecimal(number)
        // toBigInteger drops only the fractional part, so whole numbers of any size compare equal
        // and are reported as integers.
        val bigInteger = bigDecimal.toBigInteger()
        // compareTo ignores scale, so "5.00" counts as an integer, while "5.5" differs from 5 and
        // does not.
        return bigDecimal.compareTo(BigDecimal(bigInteger)) == 0
    }

    // 傳入位數（寫幾位就顯示幾位小數）
    fun rounded(value: Double, places: Int) : String {
        var str : String

        // BigDecimal(Double) keeps the exact binary value and setScale keeps trailing zeros:
        // rounded(2.5, 2) gives "2.50", and rounded(1.005, 2) gives "1.00".
        str = BigDecimal(value).setScale(places, BigDecimal.ROUND_HALF_UP).toString()

         // A zero result such as "0.00" from rounded(0.001, 2) becomes "0".
         if (str.toDouble() == 0.0) {
             str = "0"
        } else {
            str = BigDecimal(value).setScale(places, BigDecimal.ROUND_HALF_UP).toString()
        }

        return str
    }

    // 如果是nil 把Int轉String時會有null的情況
    fun getValueOrHyphen(value: String?, type: Any) : String{
        var str = "-"
        if (value != null) {
            when (type) {
                Int -> {
                    // str changes only when parsing succeeds, and run returns it either way: "007"
                    // with Int gives "7", and "1.5" with Int gives "-".
                    value.toIntOrNull()?.let {
                        str = it.toString()
                    }.run {
                        return str
                    }
                }
                Long -> {
                    value.toLongOrNull()?.let {
                        str = it.toString()
                    }.run {
                        return str
                    }
                }
                Double -> {
                    value.toDoubleOrNull()?.let {
                        str = it.toString()
                    }.run {
                        return str
                    }
                }
                Float -> {
                    value.toFloatOrNull()?.let {
                        str = it.toString()
                    }.run {
                        return str
                    }
                }
            }
        }

        return str
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        // applyDimension multiplies by display density, then toInt truncates: 10dp at density 1.5
        // gives 15.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()
    }

    fun dp2pxFloat(context: Context, dpValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)
    }

    fun sp2px(context: Context, spValue: Float): Int {
        // Adding 0.5 rounds to nearest, so 15sp at a scaled density of 1.5 gives 23.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    // MARK: - number (format)
    fun formatThousandNumber(number: Number): String {
        // Drops the fraction, rounding half to even, with default-locale grouping: 1234567.5 gives
        // "1,234,568".
        val df = DecimalFormat("#,###")
        return df.format(number)
    }

    fun formatValueIfNumber(number: String) : String {
        var str = number
        try {
            // Whole numbers come back as typed, so "7.0" stays "7.0"; "3.14159" becomes "3.14";
            // non-numeric text returns unchanged.
            str = if (isInteger(number)) {
                number
            } else {
                rounded(number.toDouble(), 2)
            }
        } catch (e: NumberFormatException) {
            str = number
        }
        return str
    }

    // MARK: - date (format)
    @SuppressLint("SimpleDateFormat")
    var fullTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
    /**
     * HH is the 24-hour clock; both formats are replaceable shared fields.
     */
    @SuppressLint("SimpleDateFormat")
    var HMSFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    // MARK: - device (相關功能)
    fun getDeviceWidth(mContext: Context): Int {
        return mContext.resources.displayMetrics.widthPixels
    }
    fun getDeviceHeight(mContext: Context): Int {
        return mContext.resources.displayMetrics.heightPixels
    }

    // MARK: - random date
    fun randomDate() : Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
        val year = randBetween(1900, 2013)
        val month = randBetween(0, 11)
        val hour = randBetween(9, 22)
        val minute =  randBetween(0, 59)
        val second = randBetween(0, 59)

        // Starting at day 1 lets getActualMaximum give that month's length, e.g. 29 for February
        // 2000, so the chosen day exists.
        val gc = GregorianCalendar(year, month, 1)
        val day = randBetween(1, gc.getActualMaximum(Calendar.DAY_OF_MONTH))

        gc.set(year, month,  day, hour, minute, second)

        return gc.time
    }

    private fun randBetween(start: Int, end: Int): Int {
        // Math.round makes both bounds reachable but half as likely as inner values:
        // randBetween(0, 2) gives 0 or 2 a quarter of the time each.
        return start + Math.round(Math.random() * (end - start)).toInt()
    }

    // MARK: - go (slide, url...)
    fun goWebSite(mContext: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY drops the viewer from the back stack once left; NEW_DOCUMENT with
        // MULTIPLE_TASK opens a new task per call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        // Throws ActivityNotFoundException when no installed app handles the URI; nothing here
        // catches it.
        mContext.startActivity(intent)
    }

    // 讀取asset裡的檔案
    @Throws(IOException::class)
    fun readStringFromAssetsFile(context: Context, filename: String): String {
        // use closes the reader even if reading fails; text decodes as UTF-8, and a missing asset
        // raises IOException.
        return context.assets.open(filename).bufferedReader().use{
            it.readText()
        }
    }

    // get version
    fun getAppVersionName(context: Context): String{
        return try {
            // A null versionName and an unknown package both give an empty string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (exception: PackageManager.NameNotFoundException) {
            exception.printStackTrace()
            ""
        }
    }

    // 其他App share
    fun shareTextByAndroid(activity: Activity, text: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        activity.startActivity(intent)
    }

    // MARK: - go (google play)
    fun goTWGooglePlay(mContext: Context, applicationId: String) {
        Log.i(TAG , "url: https://play.google.com/store/apps/details?id=" + applicationId + "&hl=zh_TW")
        goWebSite(mContext, "https://play.google.com/store/apps/details?id=" + applicationId + "&hl=zh_TW")
    }

    // MARK: - 使其螢幕常亮，不必取消（不用時，release）
    fun lightUpScreen(alwaysOn : Boolean, fromActivity: Activity) {
        // The flag holds only while this window is visible; passing false releases it, and a null
        // window skips both branches.
        if (alwaysOn) {
            fromActivity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            fromActivity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun toast(mContext: Context, message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

}
