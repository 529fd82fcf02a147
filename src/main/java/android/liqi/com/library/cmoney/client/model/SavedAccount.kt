/*
 * Stored login account; password may be null, while guid and token default empty.
 */
package android.liqi.com.library.cmoney.client.model

data class SavedAccount(
  val email: String,
  val password: String?,
  val isLogout: Boolean,
  val guid: String = "",
  val authToken: String = ""
)
