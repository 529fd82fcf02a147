/*
 * Carries an image-change response; newImagePath is nullable, so check it along with isSuccess.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

class ChangeUserImageResult(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean,
    @SerializedName("NewImagePath")
    val newImagePath: String?
)
