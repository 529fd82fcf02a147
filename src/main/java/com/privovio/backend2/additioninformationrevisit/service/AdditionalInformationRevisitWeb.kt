package com.privovio.backend2.additioninformationrevisit.service

import com.privovio.backend2.additioninformationrevisit.service.api.getmultiple.IGetMultipleValue
import com.privovio.backend2.additioninformationrevisit.service.api.getotherquery.IGetOtherQueryValue
import com.privovio.backend2.base.model.request.MemberApiParam

/**
 * Wraps AdditionalInformationRevisitService, taking lists in place of joined strings and reporting
 * failures through Result rather than throwing.
 */
interface AdditionalInformationRevisitWeb {
    /**
     * 該 API 目的是為了提供外部所有函式內容
     * 該 TypeId 可在資料庫(外網)中進行查詢
     *
     * @param apiParam [MemberApiParam]
     * @param columns 欲提取資料庫欄位名稱，未匹配的欄位名稱將會回傳錯誤
     * @param typeName 在資料庫欄位中 TypeId ，"S" 代表 String 型別，"I" 代表 Integer 型別，"N" 代表 Number 型別
     */
    suspend fun getAll(
        apiParam: MemberApiParam,
        columns: List<String>,
        typeName: String
    ): Result<List<List<String>>>

    /**
     * 根據給定週期返回必要資訊，如成交資訊、均價等
     *
     * @param apiParam [MemberApiParam]
     * @param typeName 在資料庫欄位中 TypeId ，1為小時、2為3小時、3為日曦、4為日、5為週、6為月
     * @param columns 欲提取資料庫欄位名稱，未匹配的欄位名稱將會回傳錯誤
     * @param keyNamePath "AdditionInformationKeyMapping.json" 檔案內定義的hash code
     * @param iGetMultipleValue 外部實作內容，如:GetCandleChart。
     * 會依照時間取得資訊，如:檢查資訊的時間與給定時間是否有交集，若有則回傳
     */
    suspend fun getMultiple(
        apiParam: MemberApiParam,
        typeName: String,
        columns: List<String>,
        keyNamePath: List<String> = listOf(),
        iGetMultipleValue: IGetMultipleValue
    ): Result<List<List<String>>>

    /**
     * 給定號碼時，所有相對應的資訊回傳，如: 股票、期貨、選擇權
     *
     * @param apiParam [MemberApiParam]
     * @param typeName 與getMultiple 的 typeName 無關聯，給定目前時間及目前取得的id號碼
     * @param columns 取得的欄位
     * @param keyNamePath "AdditionInformationKeyMapping.json" 檔案內定義的hash code
     * @param value keyNamePath 相同大小的內容
     */
    suspend fun getTarget(
        apiParam: MemberApiParam,
        typeName: String,
        columns: List<String>,
        keyNamePath: List<String>,
        value: List<String>,
    ): Result<List<List<String>>>

    /**
     * 查詢特定時間內的成交明細資料。 目前只提供Level 1 的明細內容
     *
     * @param apiParam MemberApiParam
     * @param requestType 目前暫時只帶L1
     * @param responseType 目前暫時只看L1
     * @param columns 欲提取資料庫欄位名稱
     * @param iGetOtherQueryValue 外部實作內容，如:GetSomeTick。
     * 會依照時間取得資訊，如:成交量、實際交易時間，若有則回傳。
     */
    suspend fun getOtherQuery(
        apiParam: MemberApiParam,
        requestType: String,
        responseType: String,
        columns: List<String>,
        iGetOtherQueryValue: IGetOtherQueryValue
    ): Result<List<List<String>>>

    /**
     * 取得特定頻道在事件觸發的推播
     * 目前可查詢特定日期前後的盤中交易或是期貨夜盤資訊。
     * 無法靠着type 跟 columns 來提取內容，因此需要經由 query 來跟伺服器訪問內容。
     *
     * @param apiParam [MemberApiParam]
     * @param channels 作為取得特定頻到事件觸發的推播內容，目前可接受 tradesession(盤中交易);futurenightsession(期貨夜盤)
     */
    suspend fun getSignal(
        apiParam: MemberApiParam,
        channels: List<String>
    ): Result<List<List<String>>>
}
