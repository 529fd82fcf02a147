/*
 * Declares a mutable pair of an integer tag id and a tag name.
 */
package android.liqi.com.library.cmoney.client.model

interface VideoTag {
    var tagId: Int
    var tagName: String
}
