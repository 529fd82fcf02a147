/*
 * Declares three constant values, Text, Icon and UnKnown, with no fields or behavior.
 */
package cmoney.com.boringchan.view.longs

enum class OpenLongConditionsFrom {
    Text, Icon, UnKnown
}
