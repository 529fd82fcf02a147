/*
 * Holds the inputs for creating a club and flattens them into a map of string fields.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.Enum.JoinMethod

data class CreateClubParam (
        val description: String,
        val joinMethod: JoinMethod,
        val name: String
) {

    fun getPostParam(): HashMap<String, String> {
        val result = HashMap<String, String>()

        result["description"] = description
        // The enum is sent as the text of its value property, not as its name.
        result["joinMethod"] = joinMethod.value.toString()
        result["name"] = name

        return result
    }
}
