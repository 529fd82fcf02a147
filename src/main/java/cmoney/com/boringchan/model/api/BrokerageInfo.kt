/*
 * Immutable brokerage record of code, name and codeIn2020, usable with Java serialization.
 */
package cmoney.com.boringchan.model.api

import java.io.Serializable

data class BrokerageInfo(val code: String, val name: String, val codeIn2020: String): Serializable
