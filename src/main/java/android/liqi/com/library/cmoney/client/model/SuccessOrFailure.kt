/*
 * Carries a Gson-mapped "IsSuccess" flag; false when the key is absent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class SuccessOrFailure(@SerializedName("IsSuccess")
                            var isSuccess: Boolean = false)
