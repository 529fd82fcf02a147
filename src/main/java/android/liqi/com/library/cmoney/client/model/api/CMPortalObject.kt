package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.extension.formatString
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

/**
 * Sealed root for the parsed chart rows: WaveBand, KBar (with its subclass TAIEXLongShort),
 * StockStethoscope and OptionStethoscope extend it, while the enum and the other nested classes
 * are only namespaced here and do not.
 */
sealed class CMPortalObject {

	/**
	 * Each constant carries its numeric code in type, running from 1 to 13 with no gaps, so a code
	 * can be matched back to its constant by comparing type.
	 */
	enum class ApiUseType(val type: Int) {
		TAIEX_LongShort(1),		// 大盤多空
		StockStethoscope(2),		// 個股聽診器
		OptionsStethoscope(3),	// 選擇權聽診器
		TAIEX_OneMinuteK(4),		// 大盤1分K
		EXF_OneMinuteK(5),		// 電子期貨1分K
		FXF_OneMinuteK(6),		// 金融期貨1分K
		TXF_OneMinuteK(7),		// 大盤期貨1分K
		TXF_FiveMinutesK(8),		// 大盤期貨5分K
		FiveMinuteWaveBand(9),	// 5分鐘波段指標
		OptionStethoscope_PM(10),	// 選擇權聽診器_盤後
		TXF_OneMinuteK_PM(11),		// 大盤期貨1分K_盤後
		TXF_FiveMinutesK_PM(12),	// 大盤期貨5分K_盤後
		FiveMinuteWaveBand_PM(13)	// 5分鐘波段指標_盤後
	}

	/**
	 * Every quote field stays a String, including volume and the ratios, so callers must parse
	 * them before doing arithmetic.
	 */
	data class InstantGroup_38(
		val code: String,			// 商品代碼
		val volume: String,		// 成交量
		val close: String,			// 收盤/成交價
		val updownRatio: String,	// 跌/漲幅 %
		val updown: String,		// 跌/漲幅 點數
		val hight: String,			// 最高價
		val low: String,			// 最低價
		val thisWeekUpdownRatio: String	// 當周漲幅
	)

	/**
	 * IsActive is the only numeric field here; the other two are text keys.
	 */
	data class SignalStatus_30(
		val CommKey: String,	// 商品代碼
		val ConditionId: String,// 條件代碼
		val IsActive: Int
	)

	/**
	 * Works only as a namespace for GetSignals and does not extend CMPortalObject.
	 */
	open class PickStock {
		/**
		 * Only code is fixed; every signal flag is a var Int, so a caller can change it after
		 * construction.
		 */
		data class GetSignals(
			val code: String,
			var classic_large_trader: Int,
			var steady_large_trader: Int,
			var month_income_reach_a_record_high: Int,
			var volume_is_more_than_1000: Int,
			var volume_is_less_than_1000: Int,
			var up_three_consecutive_days: Int,
			var yoy_is_more_than_10_percent: Int,
			var yoy_is_more_than_20_percent: Int,
			var gross_margin_more_than_5_percent: Int,
			var gross_margin_more_than_10_percent: Int,
			var dividend_yield_more_than_3_percent: Int,
			var foreign_investors_buy_for_days: Int,
			var foreign_investors_sell_for_days: Int,
			var investment_trust_buy_for_days: Int,
			var investment_trust_sell_for_days: Int,
			var major_long_recently: Int
		)
	}

	open class WaveBand(
		val date: Date,
		val value: String):CMPortalObject() {

		class Deserializer : JsonDeserializer<WaveBand> {
			/**
			 * Reads a positional JSON array where index 0 is skipped and index 1 is a time in
			 * seconds sent as a string; multiplying by 1000 gives the milliseconds Date expects,
			 * so "60" becomes Date(60000). A null element yields null, but a non-array, a short
			 * array or a non-numeric time throws instead.
			 */
			override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): WaveBand? {
				return element?.asJsonArray?.let {
					WaveBand(
						date = Date(it[1].asString.toLong() * 1000),
						value = it[2].asString
					)
				}
			}
		}
	}

	open class KBar(
		val date: Date,
		val updown: String,
		val open: String,
		val high: String,
		val low: String,
		val close: String,
		val volume: String
	) : CMPortalObject() {

		/**
		 * The leading newline puts each bar on its own line when a list is printed, and only the
		 * time of day is shown, so bars from different days look alike.
		 */
		override fun toString(): String {
			return "\ntime: ${date.formatString("HH:mm:ss")}, "  +
					"updown: ${updown}, " +
					"open: ${open}, " +
					"high: ${high}, " +

					"low: ${low}, " +
					"close: ${close}, " +
					"volume: $volume"
		}

		class Deserializer : JsonDeserializer<KBar> {
			/**
			 * Same layout as WaveBand, with indices 2 to 7 mapped in order to updown, open, high,
			 * low, close and volume.
			 */
			override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): KBar? {
				return element?.asJsonArray?.let {
					KBar(
						date = Date(it[1].asString.toLong() * 1000),
						updown =	it[2].asString,
						open =		it[3].asString,
						high =		it[4].asString,
						low =		it[5].asString,

						close =		it[6].asString,
						volume =	it[7].asString
					)
				}
			}
		}
	}
	/**
	 * Adds the long/short fields and updownRatio to a KBar; the bar fields are passed up to KBar
	 * rather than declared again.
	 */
	class TAIEXLongShort(
		date: Date,
		val shortTermLongShort: String,
		val longShortIndicator: String,
		open: String,
		high: String,
		low: String,
		close: String,
		volume: String,
		updown: String,
		val updownRatio: String
	) : KBar(date, updown, open, high, low, close, volume) {

		class Deserializer : JsonDeserializer<TAIEXLongShort> {

			/**
			 * The array order differs from the constructor order: the indicators sit at 2 and 3,
			 * open to close at 4 to 7, volume at 8, then updown at 9 and updownRatio at 10, so
			 * reordering these lines changes nothing but moving an index does.
			 */
			override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): TAIEXLongShort? {
				return element?.asJsonArray?.let {
					TAIEXLongShort(
						date =			Date(it[1].asString.toLong() * 1000),
						shortTermLongShort =	it[2].asString,
						longShortIndicator =	it[3].asString,
						updown =		it[9].asString,
						updownRatio =	it[10].asString,

						open =			it[4].asString,
						high =			it[5].asString,
						low =			it[6].asString,
						close =			it[7].asString,

						volume =		it[8].asString
					)
				}
			}
		}
	}

	class StockStethoscope(
		val date: Date,
		val electricStockPower: String,	// 電子力道
		val weightedStock50: String,	// 權值50
		val mediumStock100: String,		// 中型100
		val financialStockPower: String,// 金融力道
		val sustainPower: String,		// 支撐力道
		val sustainState: String		// 支撐狀態
	) : CMPortalObject() {

		/**
		 * The labels are the same text as the field comments, so the output is meant to be read by
		 * a person, not parsed.
		 */
		override fun toString(): String {
			return "\ntime: ${date.formatString("HH:mm:ss")}, " +
					"電子力道: ${electricStockPower}, " +
					"權值50: ${weightedStock50}, " +
					"中型100: ${mediumStock100}, " +

					"金融力道: ${financialStockPower}, " +
					"支撐力道: ${sustainPower}, " +
					"支撐狀態: ${sustainState}"
		}

		class Deserializer : JsonDeserializer<StockStethoscope> {

			/**
			 * Indices 2 to 7 map in declaration order; any extra trailing elements are ignored.
			 */
			override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): StockStethoscope? {
				return element?.asJsonArray?.let {
					StockStethoscope(
						date =				Date(it[1].asString.toLong() * 1000),
						electricStockPower =it[2].asString,
						weightedStock50 =	it[3].asString,
						mediumStock100 =	it[4].asString,
						financialStockPower =it[5].asString,
						sustainPower =		it[6].asString,
						sustainState =		it[7].asString
					)
				}
			}
		}
	}

	open class OptionStethoscope(
		val date: Date,
		val nearMonth: String,		// 近月
		val nearWeek: String,		// 近周
		val nextMonth: String,		// 次月
		val nextWeek: String,		// 次周
		val trendPower: String,		// 趨勢力道
		val trendState: String,		// 趨勢文字
		val trendBand: String		// 趨勢波段
	):CMPortalObject() {

		override fun toString(): String {
			return "\ntime: ${date.formatString("HH:mm:ss")}, " +
					"近月: ${nearMonth}, " +
					"近週: ${nearWeek}, " +
					"次月: ${nextMonth}, " +

					"次週: ${nextWeek}, " +
					"趨勢力道: ${trendPower}, " +
					"趨勢文字: ${trendState}, " +
					"趨勢波段: $trendBand"
		}

		class Deserializer : JsonDeserializer<OptionStethoscope> {
			/**
			 * Uses indices 1 to 8, one more column than StockStethoscope, so a row with only 8
			 * elements fails on trendBand.
			 */
			override fun deserialize(element: JsonElement?, type: Type?, deserializationContext: JsonDeserializationContext?): OptionStethoscope? {
				return element?.asJsonArray?.let {
					OptionStethoscope(
						date =				Date(it[1].asString.toLong() * 1000),
						nearMonth =			it[2].asString,
						nearWeek =			it[3].asString,
						nextMonth =			it[4].asString,
						nextWeek =			it[5].asString,
						trendPower =		it[6].asString,
						trendState =		it[7].asString,
						trendBand =			it[8].asString
					)
				}
			}
		}
	}

	/**
	 * Unlike the chart rows, this has no Deserializer here and does not extend CMPortalObject.
	 */
	open class EnergyName(
		val earlyTrading: EnergyNameUnit, 	// 早盤
		val middayTrading: EnergyNameUnit	// 午盤
	) {
		override fun toString(): String {
			// Relies on EnergyNameUnit.toString for the line breaks between the two sessions.
			return "\n早盤: $earlyTrading" +
					"午盤: $middayTrading\n"
		}
	}

	open class EnergyNameUnit(
		val nearMonth: String,			// 近月
		val nearWeek: String,			// 近周
		val nextMonth: String,			// 次月
		val nextWeek: String			// 次周
	) {
		override fun toString(): String {
			return "\nnearMonth: $nearMonth, " +
					"nearWeek: $nearWeek, " +
					"nextMonth: $nextMonth, " +
					"nextWeek: $nextWeek\n"
		}
	}
}
