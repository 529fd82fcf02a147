/*
 * Extends Api with the two update calls, so a Param answers them through the same getParam, and
 * each call carries the number of rows wanted.
 */
package com.privovio.additionalinformation.model.remote

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * The other-query call of an update: from the newest row, or from [HistoryFromMiddle.base] back.
 *
 * @property nextCount how many rows are asked for
 */
sealed class UpdateUseCase(val nextCount: Int) : Api() {

    class HistoryFromHead(requireCount: Int) : UpdateUseCase(requireCount)

    class HistoryFromMiddle(val base: ChannelEvent.Message.Base, requireCount: Int) : UpdateUseCase(requireCount)
}
