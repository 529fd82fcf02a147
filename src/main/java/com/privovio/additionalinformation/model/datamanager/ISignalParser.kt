/*
 * Contract for building a raw signal field list from type, channel, key, meet flag and time, plus
 * constants for a default flag, a shift count and field positions.
 */
package com.privovio.additionalinformation.model.datamanager

interface ISignalParser {

    fun generateSignalRawValue(
        typeName:String,
        channelId:String,
        commKey:String,
        isMeet:String,
        signalTime:String
    ):List<String>


    companion object{
        const val IS_MEET_DEFAULT = "False"

        const val IS_MEET_SHIFT_COUNT = 3

        const val SIGNAL_TIME_POSITION= 2

        const val COMMKEY_POSITION = 1

    }

}
