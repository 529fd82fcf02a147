/*
 * Signal payload carried in channel events, identified by commKey and channel and ordered by
 * signalTime. Its DATA_TYPE is the key the repository looks up in clean-data results.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import com.privovio.additionalinformation.model.vo.ChannelEvent

data class Signal(
    override val dataType: String,
    val commKey: String,
    val channelId: String,
    val isMeet: Boolean,
    val signalTime: Long
) : ChannelEvent.Message.Base(dataType = dataType) {

    companion object {
        const val DATA_TYPE = "ISignal"
    }

    /**
     * Two signals with equal signalTime compare as 0 whatever their commKey; any other message
     * type uses the base ordering.
     */
    override fun compareTo(other: ChannelEvent.Message.Base): Int {
        return when (other) {
            is Signal -> {
                when {
                    signalTime > other.signalTime -> 1
                    signalTime < other.signalTime -> -1
                    else -> 0
                }
            }
            else -> {
                super.compareTo(other)
            }
        }
    }
}
