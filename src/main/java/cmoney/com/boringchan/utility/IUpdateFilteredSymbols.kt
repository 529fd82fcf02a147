/*
 * Receives an updated list of filtered symbols.
 */
package cmoney.com.boringchan.utility

import cmoney.com.boringchan.model.BoringChanSymbol

interface IUpdateFilteredSymbols {
    fun onFilteredSymbolsUpdated(stockSymbols: ArrayList<BoringChanSymbol>)
}
