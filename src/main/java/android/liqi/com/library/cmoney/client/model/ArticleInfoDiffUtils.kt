/*
 * Lets DiffUtil match ArticleInfo items by articleId.
 */
package android.liqi.com.library.cmoney.client.model

import androidx.recyclerview.widget.DiffUtil

object ArticleInfoDiffUtils : DiffUtil.ItemCallback<ArticleInfo>() {
    override fun areItemsTheSame(oldItem: ArticleInfo, newItem: ArticleInfo): Boolean {
        return oldItem.articleId == newItem.articleId
    }

    /**
     * Only content is compared, so changes to other fields produce no change event.
     */
    override fun areContentsTheSame(oldItem: ArticleInfo, newItem: ArticleInfo): Boolean {
        return oldItem.content == newItem.content
    }
}
