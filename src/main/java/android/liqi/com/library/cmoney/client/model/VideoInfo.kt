/*
 * Declares mutable properties of a video entry, such as viewed state and view count.
 */
package android.liqi.com.library.cmoney.client.model

interface VideoInfo {
    var hasViewed: Boolean
    var createTime: Long
    var title: String
    var subTitle: String
    var viewCount: Int
    var thumbnailUtil:String
}
