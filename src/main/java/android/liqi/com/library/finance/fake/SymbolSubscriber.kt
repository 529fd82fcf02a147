/*
 * Holds one running FakeQuote for each subscribed code that SymbolService can resolve; codes it
 * cannot find are skipped.
 */
package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.service.SymbolService

object SymbolSubscriber {

    val subscribedFakeQuotes = ArrayList<FakeQuote>()

    fun subscribe(symbolCodes: ArrayList<String>) {
        // Stops the earlier set first, so a repeat call replaces it rather than adding to it.
        unsubscribe()

        symbolCodes.forEach { symbolCode ->
            SymbolService.getSymbol(symbolCode)?.let {
                subscribedFakeQuotes.add(
                    FakeQuote(it, "0.5").apply { this.start() }
                )
            }
        }
    }

    fun unsubscribe() {
        subscribedFakeQuotes.forEach {
            it.stop()
        }
        subscribedFakeQuotes.clear()
    }
}
