/*
 * Contract for opening a symbol's detail screen, given a code and target list.
 */
package cmoney.com.boringchan.utils

import java.util.ArrayList

interface IStartSymbolDetail {
    fun startDetail(code: String, name: String? = null, targetCollection: ArrayList<String>)
}
