/*
 * Implements the new-post repository by running both operations under withContext on an injectable
 * dispatcher, Dispatchers.IO by default, so callers suspend until the work finishes. newPost
 * forwards the member parameters, post data and callback to the remote data source, which reports
 * the result itself. saveTagHistory turns a stock tag into a history row, inserts it through the
 * DAO, and reports success or a CommunityError through the callback.
 */
package com.privovio.community.model.newpost

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.community.source.CommunityError
import com.privovio.community.source.local.labelstock.StockTagHistory
import com.privovio.community.source.local.labelstock.TagHistoryDao
import com.privovio.community.source.remote.service.mobile.ocean.OceanDataSourceV0
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.newpost.NewPostNormal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implement of [NewPostRepository].
 *
 * @property newPostDataSource Access backend service.
 * @property tagHistoryDao Access label stock history db.
 */
class NewPostProRepository(
    private val newPostDataSource: OceanDataSourceV0,
    private val tagHistoryDao: TagHistoryDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NewPostRepository {
    override suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<CreateArticleResponse>) -> Unit
    ) {
        withContext(ioDispatcher) {
            // The callback is passed on unchanged, so the data source decides when it fires and
            // what result it carries.
            newPostDataSource.newPost(apiParam, data, block)
        }
    }


    override suspend fun saveTagHistory(
        stockTag: StockTag,
        timeMillis: Long,
        block: suspend (Result<StockTag>) -> Unit
    ) {
        withContext(ioDispatcher) {
            // The tag's bullBear value is stored as stockType, and the caller-supplied time
            // becomes modifyTimestamp.
            val stockTagHistory = StockTagHistory(
                stockKey = stockTag.stockKey,
                stockName = stockTag.stockName,
                stockType = stockTag.bullBear.value,
                modifyTimestamp = timeMillis
            )
            val numberOfRowInserted = tagHistoryDao.insert(stockTagHistory = stockTagHistory)
            // Only a negative return from insert counts as failure; zero or more rows reports
            // success.
            if (numberOfRowInserted >= 0) {
                /* Data had been saved successfully */
                block(Result.success(stockTag))
            } else {
                /* Saving failed, report the error */
                val error = CommunityError(
                    code = CommunityError.Code.DB_FAILED,
                    api = CommunityError.API.SAVE_LABEL_STOCK,
                    cause = RuntimeException("Save label stock failed")
                )
                // The error goes to the callback instead of being thrown.
                block(Result.failure(error))
            }
        }
    }
}
