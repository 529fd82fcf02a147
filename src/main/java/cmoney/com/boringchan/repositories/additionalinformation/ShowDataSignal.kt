package cmoney.com.boringchan.repositories.additionalinformation

/**
 * Display row for one commKey within a channel, built from Signal events.
 */
data class ShowDataSignal(
    val channelId: String,
    val commKey: String,
    val isMeet: Boolean = false,
    val time: Long = Long.MIN_VALUE
)
