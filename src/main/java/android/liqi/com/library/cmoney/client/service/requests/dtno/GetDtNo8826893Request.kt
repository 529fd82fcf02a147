/*
 * Builds a request for one DtNo data set and turns its JSON reply into a list of typed rows
 * wrapped in ApiResult. The request side supplies a path, query parameters and a null body. The
 * nested Deserializer, exposed through deserializer, turns the raw response string into a result.
 * For every Data row it first checks that the expected header sits at a fixed index in Title, then
 * reads that same index from the row. A reordered header therefore yields a ResponseChange failure
 * instead of misplaced values.
 */
package android.liqi.com.library.cmoney.client.service.requests.dtno

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMResponseChangeException
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Supplies the four members of IISRequest.DataInterface (path, params, body and deserializer) for
 * a result type of ApiResult over an ArrayList of DtNoObject.Data8826893.
 */
class GetDtNo8826893Request : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data8826893>>>{

    /**
     * Set once at construction from the GETDTNODATA path value, matching the GETDTNODATA action
     * sent in params.
     */
    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * Declared with a getter, so the list is rebuilt on every read and takes guid and authToken
     * from UserService.instance at that moment, not at construction. DtNo, ParamStr and FilterNo
     * are constants, so only AppId, Guid and AuthToken can differ between reads.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo","8826893"),
            Pair("ParamStr", "SPMode=1;DTMode=0;"),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken))

    /**
     * No body is sent; everything the server receives travels in params.
     */
    override val body: String? = null

    /**
     * One Deserializer is created per request object; it has no fields, so it keeps nothing from
     * one response to the next.
     */
    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data8826893>>> =
            Deserializer()

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data8826893>>> {
        // Returns Success with every row when all header checks pass. It returns Fail with
        // ResponseChange when a header at an expected index differs, and Fail with Unknown for any
        // other exception inside the try or when Data is absent.
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data8826893>> {

            // Parsing and asJsonObject run outside the try, so malformed JSON or a top-level array
            // throws out of deserialize instead of becoming a Fail.
            var responseJsonObject : JsonObject = Gson().fromJson(content,JsonElement::class.java).asJsonObject

            // Only the presence of Data decides the branch; Title is read below without its own
            // check.
            if(responseJsonObject.has("Data")) {

                var dtNo8826893List = ArrayList<DtNoObject.Data8826893>()

                // Title and Data are also read outside the try, so a missing Title or a non-array
                // value throws rather than returning a Fail.
                val title: JsonArray = responseJsonObject.get("Title").asJsonArray
                val dataList = responseJsonObject.get("Data").asJsonArray
                // An exception on any row abandons the whole list, so the result holds all rows or
                // none.
                try {
                    // With an empty Data array the loop body never runs, no header is checked, and
                    // Success with an empty list is returned.
                    for (data: JsonElement in dataList) {

                        // These vals are declared without values and each is assigned once inside
                        // an apply block below; apply's exactly-once contract is what lets the
                        // compiler accept assigning a val from inside the lambda.
                        val 代號: String
                        val 公司名稱: String
                        val 公司全稱: String
                        val 中文產業分類名稱第一級: String
                        val 股本億: String
                        val 股本大小: String
                        val 年季1: String
                        val 年季2: String
                        val 年季3: String
                        val 年季4: String
                        val 營業收入淨額千1: String
                        val 營業收入淨額千2: String
                        val 營業收入淨額千3: String
                        val 營業收入淨額千4: String
                        val 營業利益率年增減近1季: String
                        val 營業利益率年增減近2季: String
                        val 營業利益率年增減近3季: String
                        val 營業利益率年增減近4季: String

                        // Each column is read by its fixed index once the title at that index is confirmed.
                        0.apply {
                            if (title[this].asString != "代號") {
                                // The message embeds the expected index through this; a wrong
                                // header at position 0, for example, produces text containing 0.
                                throw CMResponseChangeException("代號index應是${this}，已變更")
                            } else {
                                // asString also returns numeric cells as text. A JSON null cell
                                // throws UnsupportedOperationException, which ends as an Unknown
                                // Fail.
                                代號 = data.asJsonArray[this].asString
                            }
                        }

                        // Indices 1 and 2 are skipped: those columns are neither checked nor read,
                        // so their headers may change without failing.
                        3.apply {
                            if (title[this].asString != "公司名稱") {
                                throw CMResponseChangeException("公司名稱index應是${this}，已變更")
                            } else {
                                公司名稱 = data.asJsonArray[this].asString
                            }
                        }

                        4.apply {
                            if (title[this].asString != "公司全稱") {
                                throw CMResponseChangeException("公司全稱index應是${this}，已變更")
                            } else {
                                公司全稱 = data.asJsonArray[this].asString
                            }
                        }

                        5.apply {
                            if (title[this].asString != "中文產業分類名稱(第一級)") {
                                throw CMResponseChangeException("中文產業分類名稱(第一級)index應是${this}，已變更")
                            } else {
                                中文產業分類名稱第一級 = data.asJsonArray[this].asString
                            }
                        }

                        // Index 6 is skipped here, and index 9 is skipped before the 年季 group.
                        7.apply {
                            if (title[this].asString != "股本(億)") {
                                throw CMResponseChangeException("股本(億)index應是${this}，已變更")
                            } else {
                                股本億 = data.asJsonArray[this].asString
                            }
                        }

                        8.apply {
                            if (title[this].asString != "股本大小") {
                                throw CMResponseChangeException("股本大小index應是${this}，已變更")
                            } else {
                                股本大小 = data.asJsonArray[this].asString
                            }
                        }

                        10.apply {
                            if (title[this].asString != "年季1") {
                                throw CMResponseChangeException("年季1 index應是${this}，已變更")
                            } else {
                                年季1 = data.asJsonArray[this].asString
                            }
                        }

                        11.apply {
                            if (title[this].asString != "年季2") {
                                throw CMResponseChangeException("年季2 index應是${this}，已變更")
                            } else {
                                年季2 = data.asJsonArray[this].asString
                            }
                        }

                        12.apply {
                            if (title[this].asString != "年季3") {
                                throw CMResponseChangeException("年季3 index應是${this}，已變更")
                            } else {
                                年季3 = data.asJsonArray[this].asString
                            }
                        }

                        13.apply {
                            if (title[this].asString != "年季4") {
                                throw CMResponseChangeException("年季4 index應是${this}，已變更")
                            } else {
                                年季4 = data.asJsonArray[this].asString
                            }
                        }

                        // Columns 14 to 17 are not read, so their headers are never compared.
                        18.apply {
                            if (title[this].asString != "營業收入淨額(千)1") {
                                throw CMResponseChangeException("營業收入淨額(千)1 index應是${this}，已變更")
                            } else {
                                營業收入淨額千1 = data.asJsonArray[this].asString
                            }
                        }

                        19.apply {
                            if (title[this].asString != "營業收入淨額(千)2") {
                                throw CMResponseChangeException("營業收入淨額(千)2 index應是${this}，已變更")
                            } else {
                                營業收入淨額千2 = data.asJsonArray[this].asString
                            }
                        }

                        20.apply {
                            if (title[this].asString != "營業收入淨額(千)3") {
                                throw CMResponseChangeException("營業收入淨額(千)3 index應是${this}，已變更")
                            } else {
                                營業收入淨額千3 = data.asJsonArray[this].asString
                            }
                        }

                        21.apply {
                            if (title[this].asString != "營業收入淨額(千)4") {
                                throw CMResponseChangeException("營業收入淨額(千)4 index應是${this}，已變更")
                            } else {
                                營業收入淨額千4 = data.asJsonArray[this].asString
                            }
                        }

                        // Indices 22 to 44 are skipped. Index 48 below is the highest one read, so
                        // Title and each Data row need at least 49 entries. With only 48 headers,
                        // title[48] throws IndexOutOfBoundsException, which maps to Unknown rather
                        // than ResponseChange.
                        45.apply {
                            if (title[this].asString != "營業利益率年增減_近1季") {
                                throw CMResponseChangeException("營業利益率年增減_近1季index應是${this}，已變更")
                            } else {
                                營業利益率年增減近1季 = data.asJsonArray[this].asString
                            }
                        }

                        46.apply {
                            if (title[this].asString != "營業利益率年增減_近2季") {
                                throw CMResponseChangeException("營業利益率年增減_近2季index應是${this}，已變更")
                            } else {
                                營業利益率年增減近2季 = data.asJsonArray[this].asString
                            }
                        }

                        47.apply {
                            if (title[this].asString != "營業利益率年增減_近3季") {
                                throw CMResponseChangeException("營業利益率年增減_近3季index應是${this}，已變更")
                            } else {
                                營業利益率年增減近3季 = data.asJsonArray[this].asString
                            }
                        }

                        48.apply {
                            if (title[this].asString != "營業利益率年增減_近4季") {
                                throw CMResponseChangeException("營業利益率年增減_近4季index應是${this}，已變更")
                            } else {
                                營業利益率年增減近4季 = data.asJsonArray[this].asString
                            }
                        }

                        // Arguments are passed by name, so the constructor's parameter order does
                        // not matter here. Each one is the string read from the row, with no
                        // conversion.
                        dtNo8826893List.add(
                                DtNoObject.Data8826893(
                                        代號 = 代號,
                                        公司名稱 = 公司名稱,
                                        公司全稱 = 公司全稱,
                                        中文產業分類名稱第一級 = 中文產業分類名稱第一級,
                                        股本億 = 股本億,
                                        股本大小 = 股本大小,
                                        年季1 = 年季1,
                                        年季2 = 年季2,
                                        年季3 = 年季3,
                                        年季4 = 年季4,
                                        營業收入淨額千1 = 營業收入淨額千1,
                                        營業收入淨額千2 = 營業收入淨額千2,
                                        營業收入淨額千3 = 營業收入淨額千3,
                                        營業收入淨額千4 = 營業收入淨額千4,
                                        營業利益率年增減近1季 = 營業利益率年增減近1季,
                                        營業利益率年增減近2季 = 營業利益率年增減近2季,
                                        營業利益率年增減近3季 = 營業利益率年增減近3季,
                                        營業利益率年增減近4季 = 營業利益率年增減近4季
                                ))
                    }
                    // Reached once the loop finishes without an exception, which also covers an
                    // empty Data array where no header was checked.
                    return ApiResult.Success(dtNo8826893List)
                } catch (e: Exception) {
                    // Choosing the status by exception type separates a changed column layout from
                    // other failures such as a short row, a null cell or a non-array row. Both
                    // branches pass on the exception message.
                    return if (e is CMResponseChangeException) {
                        ApiResult.Fail(ApiResult.Fail.Status.ResponseChange.code, e.message)
                    } else {
                        ApiResult.Fail(status = ApiResult.Fail.Status.Unknown.code, msg = e.message)
                    }
                }
            } else {
                // No message is supplied here, unlike the Unknown Fail built in the catch block.
                return ApiResult.Fail(status = ApiResult.Fail.Status.Unknown.code)
            }
        }
    }
}
