package com.privovio.additionalinformation

import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.datamanager.ReferenceConverter
import com.privovio.additionalinformation.model.json.JsonParser
import com.privovio.additionalinformation.model.local.CacheDatabase
import com.privovio.additionalinformation.model.remote.WebSocketProviderImpl
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Scheduler
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Request
import okhttp3.WebSocket

/**
 * [AdditionalInformationManager] 創建所需的配置
 *
 * @param [webSocketFactory] socket 建立的 factory
 * @param [request] socket 建立的 request
 * @param [apiParam] 服務的 api 呼叫
 * @param [providerListener] socket 訊息提供
 * @param [webImpl] api
 * @param [jsonParser] 解析物件
 * @param [dataBase] 本地資料庫
 * @param [multipleDataManagerFactoryList] 多號查詢歷史訊息
 * @param [referenceConverterList] 二次Request轉換器
 * @param [ioDispatcher] janus I/O dispatcher
 * @param [operatorDispatcher] janus operator dispatcher
 * @param [computationScheduler] Rx computation dispatcher
 */
data class ManagerConfiguration(
    val webSocketFactory: WebSocket.Factory,
    val request: Request,
    val apiParam: MemberApiParam,
    val providerListener: WebSocketProviderImpl.WebSocketListener,
    val webImpl: AdditionalInformationRevisitWeb,
    val jsonParser: JsonParser,
    val dataBase: CacheDatabase,
    val multipleDataManagerFactoryList: List<MultipleDataManager.Factory>,
    val referenceConverterList: List<ReferenceConverter>,
    val ioDispatcher: CoroutineDispatcher,
    val operatorDispatcher: CoroutineDispatcher,
    val computationScheduler: Scheduler
)
