/*
 * Models every event a channel broadcasts as one sealed hierarchy, so consumers can branch
 * exhaustively with when. Error carries a failure, Message carries payloads from the websocket,
 * and Subscription reports the outcome of a subscribe or unsubscribe request together with the
 * WebSocket and request fields it concerns. Messages come in real-time, history and output forms,
 * and CleanSign keys a stream by market type and optional flow group, with numeric codes mapped to
 * enums by getType and getGroup. The position constants give field indexes within a record's
 * strings: data type at 0, market type at 1, flow group at 2.
 */
package com.privovio.additionalinformation.model.vo

import okhttp3.WebSocket

/**
 * 與 Channel 相關事件
 *
 */
sealed class ChannelEvent {
	/**
	 * 廣播 Error 事件
	 */
	data class Error(
		val dataType: String,
		val throwable: Throwable?
	): ChannelEvent()

	/**
	 * 廣播 webSocket 回傳的訊息
	 */
	sealed class Message(
		open val dataType: String
	): ChannelEvent() {

		companion object {
			/**
			 * 每筆資料格式中，用來確認是哪個資料類型的欄位位置
			 */
			const val DATA_TYPE_POSITION = 0
		}

		/**
		 * 接收到 channel 傳來的資料回應的類別
		 */
		open class Base constructor(
			dataType: String
		): Message(dataType), Comparable<Base> {
			/**
			 * Result codes for compareTo: NEW_DATA is 1, THE_SAME is 0 and OLD_DATA is -1.
			 */
			companion object {
				const val NEW_DATA = 1
				const val THE_SAME = 0
				const val OLD_DATA = -1
			}

			/**
			 * Returns OLD_DATA whatever the argument is, so a Base always ranks as older than the
			 * one it is compared with, even when compared with itself.
			 */
			override fun compareTo(other: Base): Int = OLD_DATA
		}

		/**
		 * Groups already built Base items under a single dataType, which is also the Message
		 * dataType.
		 */
		data class Output(
			override val dataType: String,
			val collection: List<Base>
		): Message(dataType)

		/**
		 * 盤中行情、AI 訊號等資料
		 */
		sealed class RealTime(
			dataType: String
		) : Message(dataType) {

			/**
			 * 原始資料格式的即時資料
			 */
			data class RawData(
				override val dataType: String,
				val dataCollection: List<List<String>>
			) : RealTime(dataType)

			/**
			 * 洗洗洗 資料類別
			 */
			data class CleanData(
				val cleanSign: CleanSign,
				val dealResult: Map<String, Boolean>
			): RealTime(cleanSign.dataType)

			/**
			 * Identifies a signal stream by market type and optional flow group. The default
			 * dataType is "ILiquidationSignal", and any CleanData built from a sign takes this
			 * dataType as its own.
			 */
			data class CleanSign(
				override val dataType: String = "ILiquidationSignal",
				val marketType: MarketType,
				val flowGroup: MarketType.FlowGroup? = null
			): RealTime(dataType) {

				companion object {
					/**
					 * Field index of the numeric market code in a record; that code is turned into
					 * an enum through MarketType.getType.
					 */
					const val MARKET_TYPE_POSITION = 1
				}

				/**
				 * Replaces the generated data-class equality, which would also compare dataType.
				 * Here dataType is ignored, so two signs with different dataType but the same
				 * market and group are equal.
				 */
				override fun equals(other: Any?): Boolean {
					return when {
						other !is CleanSign -> false
						// When either flowGroup is null, only marketType is compared: a CleanSign
						// without a flowGroup equals one with any flowGroup, in either order.
						flowGroup == null || other.flowGroup == null -> marketType == other.marketType
						else -> {
							marketType == other.marketType &&
									flowGroup == other.flowGroup
						}
					}
				}

				/**
				 * Based on marketType only, so a null-group sign and an equal grouped sign hash
				 * the same, consistent with equals.
				 */
				override fun hashCode(): Int {
					return marketType.hashCode()
				}

				/**
				 * 股市類別
				 */
				enum class MarketType(val type: Int) {
					/**
					 * 不明
					 */
					UNKNOWN(0),

					/**
					 * 證交所
					 */
					TSE(2),
					/**
					 * 櫃買
					 */
					OTC(3),
					/**
					 * 期交所
					 */
					TMX(4),
					/**
					 * 選擇權
					 */
					OPT(5),
					/**
					 * 興櫃
					 */
					EMERGING(6),
					/**
					 * 夜盤
					 */
					TMXNIGHT(7),
					/**
					 * 選擇權夜盤
					 */
					OPTNIGHT(8),
					/**
					 * 類股不值得關注
					 */
					UNUSESCOPE(9),
					/**
					 * 權證
					 */
					TSEWARRANT(21),
					/**
					 * 櫃賣權證
					 */
					OTCWARRENT(31);

					/**
					 * Numeric flow-group codes: UNKNOWN is -1, and 1 to 13 map to ONE through
					 * THIRTEEN.
					 */
					enum class FlowGroup(val type: Int) {
						UNKNOWN(-1),
						ONE(1),
						TWO(2),
						THREE(3),
						FOUR(4),
						FIVE(5),
						SIX(6),
						SEVEN(7),
						EIGHT(8),
						NINE(9),
						TEN(10),
						ELEVEN(11),
						TWELVE(12),
						THIRTEEN(13);

						companion object {

							/**
							 * 每筆資料格式中，用來確認流量群組的欄位位置
							 */
							const val FLOW_GROUP_POSITION = 2

							/**
							 * Searches all entries in order. Unlike MarketType.getType it returns
							 * null when nothing matches. For example, getGroup(0) is null, while
							 * getGroup(-1) gives UNKNOWN.
							 */
							@JvmStatic
							fun getGroup(value: Int): FlowGroup? {
								return values().find { type ->
									type.type == value
								}
							}
						}
					}

					companion object {
						/**
						 * 轉換成 [MarketType]
						 */
						@JvmStatic
						fun getType(value: Int): MarketType {
							// Falls back to UNKNOWN for any code without an entry. For example,
							// getType(1) and getType(10) both yield UNKNOWN, just as getType(0)
							// does.
							return values().find { type ->
								type.type == value
							} ?: UNKNOWN
						}

					}
				}
			}
		}

		/**
		 * 歷史資料 or 群組的歷史資料 獲取
		 */
		sealed class History(
			dataType: String
		) : Message(dataType) {

			/**
			 * 原始資料
			 */
			data class RealTime(
				override val dataType: String,
				val dataCollection: List<List<String>>
			) : History(dataType)

			/**
			 * additionType doubles as the Message dataType.
			 */
			data class Addition(
				val additionType: String,
				val dataCollection: List<List<String>>
			) : History(additionType)
		}
	}

	/**
	 * 廣播與 channel subscription 狀況
	 */
	sealed class Subscription(
		open val webSocket: WebSocket,
		open val dataType: String,
		open val providerType: String,
		open val columnNames: List<String>,
		open val keyNamePath: List<String>,
		open val value: String,
	): ChannelEvent() {
		/**
		 * Subscribe and Unsubscribe carry the same request fields. Each has a Success and a Failed
		 * case, and only Failed adds an error.
		 */
		sealed class Subscribe(
			webSocket: WebSocket,
			override val dataType: String,
			override val providerType: String,
			override val columnNames: List<String>,
			override val keyNamePath: List<String>,
			override val value: String
		): Subscription(webSocket, dataType, providerType, columnNames, keyNamePath, value) {
			data class Success(
				override val webSocket: WebSocket,
				override val dataType: String,
				override val providerType: String,
				override val columnNames: List<String>,
				override val keyNamePath: List<String>,
				override val value: String
			) : Subscribe(webSocket, dataType, providerType, columnNames, keyNamePath, value)

			/**
			 * error may be null, so a failure can be reported without a cause.
			 */
			data class Failed(
				override val webSocket: WebSocket,
				override val dataType: String,
				override val providerType: String,
				override val columnNames: List<String>,
				override val keyNamePath: List<String>,
				override val value: String,
				val error: Throwable?
			) : Subscribe(webSocket, dataType, providerType, columnNames, keyNamePath, value)
		}

		/**
		 * Mirrors Subscribe for unsubscribe results, with the same fields and the same nullable
		 * error on Failed.
		 */
		sealed class Unsubscribe(
			webSocket: WebSocket,
			override val dataType: String,
			override val providerType: String,
			override val columnNames: List<String>,
			override val keyNamePath: List<String>,
			override val value: String
		): Subscription(webSocket, dataType, providerType, columnNames, keyNamePath, value) {
			data class Success(
				override val webSocket: WebSocket,
				override val dataType: String,
				override val providerType: String,
				override val columnNames: List<String>,
				override val keyNamePath: List<String>,
				override val value: String
			): Unsubscribe(webSocket, dataType, providerType, columnNames, keyNamePath, value)

			data class Failed(
				override val webSocket: WebSocket,
				override val dataType: String,
				override val providerType: String,
				override val columnNames: List<String>,
				override val keyNamePath: List<String>,
				override val value: String,
				val error: Throwable?
			): Unsubscribe(webSocket, dataType, providerType, columnNames, keyNamePath, value)
		}
	}
}
