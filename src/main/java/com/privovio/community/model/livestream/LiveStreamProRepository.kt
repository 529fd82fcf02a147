/*
 * Fetches the live-stream carousel list by handing the paging values and charge type to the media
 * service, without changing them. The call runs on an injectable dispatcher, and the result
 * reaches the caller's callback as the service gives it.
 */
package com.privovio.community.model.livestream

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.source.MediaMobileService
import com.privovio.community.variable.livestream.LiveStreamPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only the media service has to be supplied. The dispatcher defaults to Dispatchers.Default, so
 * the service call runs off the caller's dispatcher unless another one is injected.
 */
class LiveStreamProRepository(
    private val mediaService: MediaMobileService,
    private val postManager: LiveStreamPostManager = LiveStreamPostManager(),
    private val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default
) : LiveStreamRepository {

    companion object {
        /** Default live stream skip count. */
        private const val DEFAULT_SKIP_COUNT = 0
    }

    /**
     * 拿直播上方輪播資料。
     *
     * @param apiParam
     * @param fetchCount 拿幾筆資料
     * @param chargeType 付費類型. 0:全部 1: 單門 2: 年訂閱 3: 不收費
     */
    override suspend fun getLiveStreamList(
        apiParam: MemberApiParam,
        skipCount: Int,
        fetchCount: Int,
        chargeType: Int,
        block: suspend (Result<List<LiveStreamPost>>) -> Unit
    ) = withContext(operatorDispatcher) {
        // withContext suspends until this call returns. The wrapping lambda passes each result to
        // block without changing it.
        mediaService.getLiveStreamList(
            apiParam = apiParam,
            skipCount = skipCount,
            fetchCount = fetchCount,
            chargeType = chargeType,
            block = { result -> block(result) }
        )
    }
}
