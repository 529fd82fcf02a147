/*
 * Holds a draft post's state. labelStock saves a stock to the repository's tag history and, on
 * success, adds it to stockTags. post sends the text with those tags under the stored channel.
 * Repository answers arrive through callbacks, and each callback is relaunched in viewModelScope
 * before any LiveData is set. Results reach the page through labelStockResult and the one-shot
 * events closeLabelStockSearch and posted.
 */
package com.privovio.community.page.newpost

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.community.di.COMMUNITY_NEW_POST_REPOSITORY
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.model.newpost.NewPostRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.newpost.NewPostNormal
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Writing a post: the stocks tagged in it, and sending it.
 */
class NewPostViewModel : ViewModel(), KoinComponent {
    private val repository: NewPostRepository = get(COMMUNITY_NEW_POST_REPOSITORY)
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    /** A stock tagged, and whether it was kept in the tag history. */
    data class LabelStockResult(val isSuccess: Boolean, val stockTag: StockTag)

    private val _labelStockResult = MutableLiveData<LabelStockResult?>()
    val labelStockResult: LiveData<LabelStockResult?> = _labelStockResult

    private val _stockTags = MutableLiveData<List<StockTag>>(emptyList())
    val stockTags: LiveData<List<StockTag>> = _stockTags

    private val _closeLabelStockSearch = eventMutableLiveDataOf<Unit>()
    val closeLabelStockSearch: Event<Unit> = _closeLabelStockSearch

    private val _posted = eventMutableLiveDataOf<Result<CreateArticleResponse>>()
    val posted: Event<Result<CreateArticleResponse>> = _posted

    fun closeLabelStockSearch() {
        _closeLabelStockSearch.value = Unit
    }

    /** Tags [stockTag] in the post and keeps it in the tag history. */
    fun labelStock(stockTag: StockTag) {
        // The time handed to the history save is wall-clock milliseconds.
        viewModelScope.launch {
            repository.saveTagHistory(stockTag, System.currentTimeMillis()) { result ->
                viewModelScope.launch {
                    if (result.isSuccess) {
                        // Any tag with the same stockKey is dropped before appending, so a
                        // repeated stock keeps one entry and moves to the end. For example, tags
                        // A,B plus B give A,B, and A,B plus A give B,A.
                        _stockTags.value = _stockTags.value.orEmpty().filter { it.stockKey != stockTag.stockKey } + stockTag
                    }
                    // The result is reported and the search is closed whether or not the save
                    // worked. A failed save therefore still ends the search but leaves stockTags
                    // unchanged.
                    _labelStockResult.value = LabelStockResult(result.isSuccess, stockTag)
                    _closeLabelStockSearch.value = Unit
                }
            }
        }
    }

    /** Sends the post with [content] and the stocks tagged. */
    fun post(content: String) {
        viewModelScope.launch {
            // Member parameters are rebuilt from shared preferences at send time, so they reflect
            // whichever user is stored then.
            val apiParam = User.Builder().build(sharedPreferences).toMemberApiParam()
            val data = NewPostNormal(
                content = content,
                mentionTags = _stockTags.value,
                clubChannelId = sharedPreferences.communityChannelId
            )
            // The repository answers on its own terms, so the result is relaunched in
            // viewModelScope before the posted event is set.
            repository.newPost(apiParam, data) { result ->
                viewModelScope.launch { _posted.value = result }
            }
        }
    }
}
