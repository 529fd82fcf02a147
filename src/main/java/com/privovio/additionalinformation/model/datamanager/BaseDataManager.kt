/*
 * Contract for components that keep the newest message per classification key, judge whether an
 * incoming message is newer, and drop stored state on clear.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent

interface BaseDataManager {

    /**
     * @return Map<分類這個電文的key,最後一個了Object(btw 實現過濾的準則)>
     */
    fun getLatestDataMap():Map<String,ChannelEvent.Message.Base>

    /**-------------------
     * 檢查這個訊息是不是最新的
     *--------------------*/
    fun isLatestData(event: ChannelEvent.Message):Pair<Boolean,ChannelEvent.Message>

    fun onDataClear()
}
