/*
 * Builds the query for a stock's yearly dividend table on the data-table endpoint and turns the
 * JSON reply into YearlyDividendInfo rows. The request object supplies the path and query
 * parameters, and its nested Deserializer parses the reply body.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.YearlyDividendInfo
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetYearlyDividendInfoRequest(val stockID: String,
									val guid: String?,
									val authToken: String?) : IISRequest.DataInterface<ArrayList<YearlyDividendInfo>> {

	override val deserializer = Deserializer()

	/**
	 * A getter, so the list is rebuilt on each read from the constructor values. The stock id is
	 * interpolated into ParamStr, while guid and authToken may be null and are passed through as
	 * null entries.
	 */
	override val params get() = listOf(
		"action" to IISRequest.Action.GETDTNODATA.value,
		"DtNo" to IISRequest.DtNo.YEARLY_DIVIDEND_INFO.code,
		"ParamStr" to "AssignID=$stockID;DTMode=1;DTRange=10;DTOrder=1;MajorTable=M014;MTPeriod=4;",
		"FilterNo" to 0,
		"AppId" to IISRequest.appId,
		"Guid" to guid,
		"AuthToken" to authToken
	)

	/**
	 * No body; everything travels in params.
	 */
	override val body: String? get() = null



	override val path: String get() = IISRequest.Path.GETDTNODATA.value

	class Deserializer : IISResponseDeserializable<ArrayList<YearlyDividendInfo>> {
		/**
		 * Returns an empty list when the content does not parse to an object. Otherwise it expects
		 * a Data array of rows, each an array of at least seven string cells. Cell 0 is kept
		 * verbatim, and cells 5 and 6 are parsed as eight-digit yyyyMMdd dates.
		 */
		override fun deserialize(content: String): ArrayList<YearlyDividendInfo> {
			val list = ArrayList<YearlyDividendInfo>()
			JsonObjectDeserializer().deserialize(content)?.apply {
				this["Data"].asJsonArray.forEach {
					val data = it.asJsonArray
					// Empty fields are stored as null
					list.add(
						YearlyDividendInfo(
							data[0].asString,
							if (data[1].asString.isNullOrEmpty()) null else data[1].asString,
							if (data[2].asString.isNullOrEmpty()) null else data[2].asString,
							if (data[3].asString.isNullOrEmpty()) null else data[3].asString,
							if (data[4].asString.isNullOrEmpty()) null else data[4].asString,
							data[5].asString.toDate("yyyyMMdd"),
							data[6].asString.toDate("yyyyMMdd")
						))

				}
			}
			return list
		}
	}
}
