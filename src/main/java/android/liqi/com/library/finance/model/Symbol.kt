/*
 * Models a quoted instrument that merges incoming QuoteUpdate packets into its own fields. After
 * every merge it announces itself through a PublishSubject.
 */
package android.liqi.com.library.finance.model

import io.reactivex.subjects.PublishSubject

open class Symbol(code: String) : QuoteUpdate(code) {

    open var name: String? = null

    /**
     * A PublishSubject replays nothing, so an observer that subscribes after an update waits for
     * the next packet.
     */
    var symbolUpdateSubject: PublishSubject<Symbol> = PublishSubject.create()

    /**
     * Merge rule: a null or empty incoming field keeps the current value. A packet with price ""
     * and volume "300" changes only volume.
     */
    open fun processQuoteUpdatePacket(quote: QuoteUpdate) {
        quote.let { data ->
            if (!data.price.isNullOrEmpty()) price = data.price
            if (!data.updown.isNullOrEmpty()) updown = data.updown
            if (!data.updownRatio.isNullOrEmpty()) updownRatio = data.updownRatio
            if (!data.upLimit.isNullOrEmpty()) upLimit = data.upLimit
            if (!data.downLimit.isNullOrEmpty()) downLimit = data.downLimit
            if (!data.volume.isNullOrEmpty()) volume = data.volume
            // The incoming totalVolume_2 field is stored in totalVolume.
            if (!data.totalVolume_2.isNullOrEmpty()) totalVolume = data.totalVolume_2
            if (!data.inVolume.isNullOrEmpty()) inVolume = data.inVolume
            if (!data.outVolume.isNullOrEmpty()) outVolume = data.outVolume
            if (!data.high.isNullOrEmpty()) high = data.high
            if (!data.low.isNullOrEmpty()) low = data.low
            if (!data.open.isNullOrEmpty()) open = data.open
            if (!data.amplitude.isNullOrEmpty()) amplitude = data.amplitude
            if (!data.preclose.isNullOrEmpty()) preclose = data.preclose

            if (!data.bidPrice.isNullOrEmpty()) bidPrice = data.bidPrice
            if (!data.askPrice.isNullOrEmpty()) askPrice = data.askPrice
            if (!data.bidVolume.isNullOrEmpty()) bidVolume = data.bidVolume
            if (!data.askVolume.isNullOrEmpty()) askVolume = data.askVolume
            if (!data.referencePrice.isNullOrEmpty()) referencePrice = data.referencePrice

            // time is checked only for null, not for emptiness.
            if (data.time != null) time = data.time
        }
        // Emits this same mutable object after every packet, even if no field changed.
        symbolUpdateSubject.onNext(this)
    }


}
