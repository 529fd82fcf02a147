/*
 * Holds two colours, red and green, resolved once from colour resources through App.instance,
 * using Context.getColor on API 23 and above and the older Resources.getColor below.
 */
package cmoney.com.boringchan.utility

import android.os.Build

import cmoney.com.boringchan.App
import cmoney.com.boringchan.R

class ColorCollection {
    companion object {
        /**
         * Both values are computed when the companion object is first used.
         */
        val SINGLE_K_RED = getXmlResourceColor(R.color.red_ff2b2b)
        val SINGLE_K_GREEN = getXmlResourceColor(R.color.green_39b54a)

        private fun getXmlResourceColor(resourceId: Int): Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) App.instance.getColor(resourceId)
            else App.instance.resources.getColor(resourceId)
    }
}
