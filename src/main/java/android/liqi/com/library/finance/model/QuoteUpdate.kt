/*
 * Holds the fields of one quote update for a single code as plain mutable properties with no logic
 * of their own: the time, prices, volumes and a five-level order book. Every field starts null and
 * is set only when a packet carries it, so a null means "not in this update" rather than zero.
 */
package android.liqi.com.library.finance.model

import java.util.Date

/**
 * One quote packet for a code. Every value is optional text, null when the packet does not carry
 * it; Symbol.processQuoteUpdatePacket merges only the values that are set. Symbol extends this
 * class, and SymbolStockDetail overrides the values it maps from its own response keys.
 */
open class QuoteUpdate(open val code: String?) {

    /**
     * This is the only field that is a Date rather than text, and it stays null until a packet
     * sets it.
     */
    open var time: Date? = null

    /**
     * Prices are kept as text as received, so their decimals and signs stay as sent; nothing here
     * parses or rounds them.
     */
    open var price: String? = null
    open var updown: String? = null
    open var updownRatio: String? = null
    open var upLimit: String? = null
    open var downLimit: String? = null
    open var referencePrice: String? = null
    open var preclose: String? = null
    open var open: String? = null
    open var high: String? = null
    open var low: String? = null
    open var amplitude: String? = null

    open var volume: String? = null
    open var totalVolume: String? = null
    /**
     * The total volume as sent in a packet; Symbol.processQuoteUpdatePacket copies it into
     * totalVolume.
     */
    open var totalVolume_2: String? = null
    open var inVolume: String? = null
    open var outVolume: String? = null

    open var bidPrice: String? = null
    open var askPrice: String? = null
    open var bidVolume: String? = null
    open var askVolume: String? = null

    // Best five bid and ask levels, 1 being the best.
    open var bidPrice1: String? = null
    open var bidPrice2: String? = null
    open var bidPrice3: String? = null
    open var bidPrice4: String? = null
    open var bidPrice5: String? = null

    /**
     * These are the ask side of the same five levels, each index pairing with the bid field of
     * that number above.
     */
    open var askPrice1: String? = null
    open var askPrice2: String? = null
    open var askPrice3: String? = null
    open var askPrice4: String? = null
    open var askPrice5: String? = null

    open var bidVolume1: String? = null
    open var bidVolume2: String? = null
    open var bidVolume3: String? = null
    open var bidVolume4: String? = null
    open var bidVolume5: String? = null

    open var askVolume1: String? = null
    open var askVolume2: String? = null
    open var askVolume3: String? = null
    open var askVolume4: String? = null
    open var askVolume5: String? = null
}
