/*
 * Builds the request for DtNo 6842953 and turns its JSON reply into a list of typed rows. The
 * class supplies a path, a null body, query parameters and a deserializer through
 * IISRequest.DataInterface. The Deserializer reads the reply's Title array as column headers and
 * each Data entry as an array of cells. Before reading a cell, it checks the header at the same
 * position, so a reordered reply yields a ResponseChange failure instead of rows with values in
 * the wrong fields.
 */
package android.liqi.com.library.cmoney.client.service.requests.dtno

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMResponseChangeException
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6842953Request : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data6842953>>> {

    /**
     * The path and the action parameter both come from the GETDTNODATA entries, so the two must
     * stay paired.
     */
    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * The request has no body; everything the server needs travels in params.
     */
    override val body: String? = null

    override val deserializer = Deserializer()

    /**
     * A getter rebuilds the list on every access, so Guid and AuthToken reflect UserService's
     * values at that moment. DtNo, ParamStr and FilterNo are fixed for this data set.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6842953",
            "ParamStr" to "SPMode=1;DTMode=0;",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    /**
     * Holds no state, so one instance can parse any number of replies.
     */
    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data6842953>>> {

        // Returns ApiResult.Success with every row, or ApiResult.Fail. Only exceptions raised
        // inside the try below are turned into Fail; those raised before it propagate to the
        // caller.
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data6842953>> {
            // asJsonObject throws if the top-level JSON value is not an object. This runs outside
            // the try, so that exception leaves deserialize instead of becoming a Fail.
            val jsonObject = Gson().fromJson(content, JsonElement::class.java).asJsonObject
            // The presence of Data is the only check that picks success. Title is read next, also
            // outside the try, and is assumed to be an array.
            if (jsonObject.has("Data")) {
                val data = ArrayList<DtNoObject.Data6842953>()
                val title = jsonObject.get("Title").asJsonArray
                val arrayData = jsonObject.get("Data").asJsonArray
                // One try wraps the whole loop, so the first bad row discards all rows already
                // parsed. No partial list is ever returned.
                try {
                    arrayData.forEach {

                        // Reset for each row. Each check reads title[index] and then the cell read
                        // post-increments it: for example, title[0] must be 代號, cell 0 is read,
                        // and index becomes 1.
                        var index = 0

                        //代號
                        if (title.get(index).asString != "代號")
                            // The message records the position that was expected for the header,
                            // which ends up in the Fail result.
                            throw CMResponseChangeException("代號index應是${index}，已變更")
                        // asString accepts JSON numbers and strings alike. A JSON null cell or a
                        // short row throws a different exception, which is reported as Unknown
                        // rather than ResponseChange.
                        val 代號 = it.asJsonArray.get(index++).asString

                        //名稱
                        if (title.get(index).asString != "名稱")
                            throw CMResponseChangeException("名稱index應是${index}，已變更")
                        val 名稱 = it.asJsonArray.get(index++).asString

                        //上筆交易買進日期
                        if (title.get(index).asString != "上筆交易買進日期")
                            throw CMResponseChangeException("上筆交易買進日期index應是${index}，已變更")
                        val 上筆交易買進日期 = it.asJsonArray.get(index++).asString

                        //上筆交易賣出日期
                        if (title.get(index).asString != "上筆交易賣出日期")
                            throw CMResponseChangeException("上筆交易賣出日期index應是${index}，已變更")
                        val 上筆交易賣出日期 = it.asJsonArray.get(index++).asString

                        //上筆交易持有期間
                        if (title.get(index).asString != "上筆交易持有期間")
                            throw CMResponseChangeException("上筆交易持有期間index應是${index}，已變更")
                        val 上筆交易持有期間 = it.asJsonArray.get(index++).asString

                        //上筆交易報酬率(%)
                        if (title.get(index).asString != "上筆交易報酬率(%)")
                            throw CMResponseChangeException("上筆交易報酬率(%)index應是${index}，已變更")
                        val 上筆交易報酬率 = it.asJsonArray.get(index++).asString

                        //最新訊號
                        if (title.get(index).asString != "最新訊號")
                            throw CMResponseChangeException("最新訊號index應是${index}，已變更")
                        val 最新訊號 = it.asJsonArray.get(index++).asString

                        //推薦度指數
                        if (title.get(index).asString != "推薦度指數")
                            throw CMResponseChangeException("推薦度指數index應是${index}，已變更")
                        val 推薦度指數 = it.asJsonArray.get(index++).asString

                        //收盤價
                        if (title.get(index).asString != "收盤價")
                            throw CMResponseChangeException("收盤價index應是${index}，已變更")
                        val 收盤價 = it.asJsonArray.get(index++).asString

                        //漲跌
                        if (title.get(index).asString != "漲跌")
                            throw CMResponseChangeException("漲跌index應是${index}，已變更")
                        val 漲跌 = it.asJsonArray.get(index++).asString

                        //漲幅(%)
                        if (title.get(index).asString != "漲幅(%)")
                            throw CMResponseChangeException("漲幅(%)index應是${index}，已變更")
                        val 漲幅 = it.asJsonArray.get(index++).asString

                        //成交量
                        if (title.get(index).asString != "成交量")
                            throw CMResponseChangeException("成交量index應是${index}，已變更")
                        val 成交量 = it.asJsonArray.get(index++).asString

                        //過去五年操作勝率(%)
                        if (title.get(index).asString != "過去五年操作勝率(%)")
                            throw CMResponseChangeException("過去五年操作勝率(%)index應是${index}，已變更")
                        val 過去五年操作勝率 = it.asJsonArray.get(index++).asString

                        //五年SPARK年化報酬率(%)
                        if (title.get(index).asString != "五年SPARK年化報酬率(%)")
                            throw CMResponseChangeException("五年SPARK年化報酬率(%)index應是${index}，已變更")
                        val 五年SPARK年化報酬率 = it.asJsonArray.get(index++).asString

                        //五年SPARK年化標準差(%)
                        if (title.get(index).asString != "五年SPARK年化標準差(%)")
                            throw CMResponseChangeException("五年SPARK年化標準差(%)index應是${index}，已變更")
                        val 五年SPARK年化標準差 = it.asJsonArray.get(index++).asString

                        //五年SPARK夏普值
                        if (title.get(index).asString != "五年SPARK夏普值")
                            throw CMResponseChangeException("五年SPARK夏普值index應是${index}，已變更")
                        // After this read, index is 16.
                        val 五年SPARK夏普值 = it.asJsonArray.get(index++).asString

                        // columns 16 to 18 are not read
                        index = 20

                        //近四季SPARK績效
                        if (title.get(index).asString != "近四季SPARK績效")
                            // Columns 20 to 22 are read here in order, and column 19 is read
                            // afterwards.
                            throw CMResponseChangeException("近四季SPARK績效index應是${index}，已變更")
                        val 近四季SPARK績效 = it.asJsonArray.get(index++).asString

                        //近四季SPARK相對買進持有績效(Alpha)
                        if (title.get(index).asString != "近四季SPARK相對買進持有績效(Alpha)")
                            throw CMResponseChangeException("近四季SPARK相對買進持有績效Alpha index應是${index}，已變更")
                        val 近四季SPARK相對買進持有績效Alpha = it.asJsonArray.get(index++).asString

                        //近四季SPARK交易勝率
                        if (title.get(index).asString != "近四季SPARK交易勝率")
                            throw CMResponseChangeException("近四季SPARK交易勝率index應是${index}，已變更")
                        val 近四季SPARK交易勝率 = it.asJsonArray.get(index++).asString

                        // Goes back to read column 19 after 20 to 22. Its header must still match,
                        // while headers 16 to 18 are never checked and columns past 22 are
                        // ignored.
                        index = 19

                        //近四季SPARK獲利因子(過渡)
                        if (title.get(index).asString != "近四季SPARK獲利因子(過渡)")
                            throw CMResponseChangeException("近四季SPARK獲利因子(過渡)index應是${index}，已變更")
                        val 近四季SPARK獲利因子 = it.asJsonArray.get(index++).asString

                        // Argument order follows the Data6842953 constructor. The column 19 value
                        // is passed last, even though it sits before columns 20 to 22 in the
                        // reply.
                        data.add(
                            DtNoObject.Data6842953(
                                代號,
                                名稱,
                                上筆交易買進日期,
                                上筆交易賣出日期,
                                上筆交易持有期間,
                                上筆交易報酬率,
                                最新訊號,
                                推薦度指數,
                                收盤價,
                                漲跌,
                                漲幅,
                                成交量,
                                過去五年操作勝率,
                                五年SPARK年化報酬率,
                                五年SPARK年化標準差,
                                五年SPARK夏普值,
                                近四季SPARK績效,
                                近四季SPARK相對買進持有績效Alpha,
                                近四季SPARK交易勝率,
                                近四季SPARK獲利因子)
                        )
                    }
                } catch (e: Exception) {
                    // Header mismatches map to ResponseChange; anything else thrown in the loop,
                    // such as an index out of range, maps to Unknown.
                    return if (e is CMResponseChangeException)
                        ApiResult.Fail(ApiResult.Fail.Status.ResponseChange.code, e.message)
                    else
                        ApiResult.Fail(ApiResult.Fail.Status.Unknown.code, e.message)
                }
                // An empty Data array still reaches this line and gives Success with an empty
                // list.
                return ApiResult.Success(data)
            } else {
                // A reply without Data gives Unknown with no message, so callers cannot tell it
                // apart by text.
                return ApiResult.Fail(ApiResult.Fail.Status.Unknown.code)
            }
        }
    }
}
