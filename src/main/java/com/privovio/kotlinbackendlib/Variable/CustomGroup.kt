/*
 * Custom group number and name, mapped to the DocNo and DocName keys.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class CustomGroup {
    @SerializedName("DocNo")
    var customGroupNo:Int = 0
    @SerializedName("DocName")
    var customGroupName:String = ""

    /**
     * Returns a new group and takes any value not passed from this one, so copy(name = "A") keeps
     * customGroupNo and leaves this instance unchanged.
     */
    fun copy(no: Int = customGroupNo, name: String = customGroupName): CustomGroup {
        val group = CustomGroup()
        group.customGroupNo = no
        group.customGroupName = name
        return group
    }
}
