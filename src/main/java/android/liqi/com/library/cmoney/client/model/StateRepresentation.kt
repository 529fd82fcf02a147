/*
 * Contract pairing an integer value with a state of any type T.
 */
package android.liqi.com.library.cmoney.client.model

interface StateRepresentation<T> {
  val value: Int
  val state: T
}
