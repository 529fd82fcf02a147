/*
 * Lists three plain constants, Text, Icon and UnKnown, with no fields or behavior.
 */
package cmoney.com.boringchan.view.shorts

enum class OpenShortConditionsFrom {
    Text,
    Icon,
    UnKnown
}
