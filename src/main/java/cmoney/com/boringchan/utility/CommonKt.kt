/*
 * Gathers top-level helpers, reachable from Java through the CommonKt class name; none of them
 * keeps state, and each works only on its arguments, the system display metrics or the given
 * activity's window.
 */
@file:JvmName("CommonKt")

package cmoney.com.boringchan.utility

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import android.view.WindowManager

import androidx.core.content.ContextCompat

/*
dp轉px
 */
fun dpToPx(dp: Int): Int = (dp * (Resources.getSystem().displayMetrics.density)).toInt()

/*
用戶點下網址開啟chrome瀏覽器
 */
fun openUrlInChrome(context: Context, url: String) {
    // Setting the package limits the view intent to Chrome; NEW_TASK lets a non-activity context
    // start it.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        it.setPackage("com.android.chrome")
    }
    // Without Chrome installed, the exception is only logged, so the tap has no visible effect.
    try {
        ContextCompat.startActivity(context, intent, null)
    } catch (ex: ActivityNotFoundException) {
        Log.e("Common", ex.toString())
    }
}

/*
比較兩個list的所有元素順序且內容都一模一樣
 */
fun <T> compareTwoObjectCollectSame(group1: Collection<T>, group2: Collection<T>): Boolean {
    // Equal collections return at once; otherwise sizes, then elements, are compared by iteration
    // position.
    if (group1 == group2) {
        return true
    }

    if (group1.size != group2.size) return false

    // Compares by position, so [1, 2] against [2, 1] returns false at index 0.
    group1.forEachIndexed { index, obj ->
        if (obj != group2.elementAt(index)) return false
    }

    return true
}

/*
熄滅/亮燈螢幕
 */
fun lightScreen(alwaysOn: Boolean, fromActivity: Activity) {
    // The flag belongs to this activity's window, so it affects the screen only while that window
    // is shown.
    if (alwaysOn) {
        fromActivity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        fromActivity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
