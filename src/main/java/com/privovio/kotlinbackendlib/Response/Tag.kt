/*
 * Pairs a numeric tag id with its name, read from JSON.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

data class Tag(
  @SerializedName("TagId")
  val tagId: Int,
  @SerializedName("TagName")
  val tagName: String
)
