package cmoney.com.boringchan.utils

/**
 * The K-line chart's technical line toggles: Bollinger band, short MA and long MA.
 */
data class TechStatus(
    val isBooleanChecked: Boolean,
    val isShortMaChecked: Boolean,
    val isLongMaChecked: Boolean
)
