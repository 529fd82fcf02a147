/*
 * Adds one mutable field to the library's quote packet; all other quote state and behaviour come
 * from QuoteUpdate.
 */
package cmoney.com.boringchan.model

import android.liqi.com.library.finance.model.QuoteUpdate
import cmoney.com.boringchan.utils.Enums

/**
 * One tick packet for a code: the quote fields of the library's QuoteUpdate plus the side the last
 * trade struck on, which BoringChanSymbol.processTickUpdate copies as it is.
 */
open class TickUpdate(code: String) : QuoteUpdate(code) {
    var strikeOnBuyOrSell = Enums.StrikeOnBuyOrSell.None
}
