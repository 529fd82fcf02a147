/*
 * Identifies a stock by key and name. It is Serializable, sorts by key alone, and can produce a
 * detached copy.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StockInfo:Serializable,Comparable<StockInfo>
{
    @SerializedName("Key")
    var commkey:String=""

    /**
     * Reading accepts either "Name" or "Value"; writing uses "Name".
     */
    @SerializedName(value = "Name", alternate = ["Value"])
    var commName:String=""


    /**
     * Compares commkey only, so two items with equal keys but different names give 0.
     */
    override fun compareTo(other: StockInfo): Int {

        if(commkey.compareTo(other.commkey) > 0)
        {
            return 1
        }
        else if(commkey.compareTo(other.commkey)<0)
        {
            return -1
        }
        else
        {
            return 0
        }

    }

    /**
     * Strings are immutable, so the copy shares no mutable state with the original.
     */
    fun copy() :StockInfo
    {
        var newitem= StockInfo()
        newitem.commkey=commkey
        newitem.commName=commName

        return newitem

    }

}
