/*
 * Holds one shared Symbol list: initSymbols replaces its contents, and getSymbol searches it by
 * code.
 */
package android.liqi.com.library.finance.service

import android.liqi.com.library.finance.model.Symbol

object SymbolService {
    val symbols = ArrayList<Symbol>()

    fun initSymbols(list: ArrayList<Symbol>) {
        symbols.clear()
        symbols.addAll(list)
    }

    /**
     * A linear scan where the first match wins among duplicate codes, or null.
     */
    fun getSymbol(code: String) : Symbol? {
        for(s in symbols) {
            if (s.code == code) {
                return s
            }
        }
        return null
    }
}
