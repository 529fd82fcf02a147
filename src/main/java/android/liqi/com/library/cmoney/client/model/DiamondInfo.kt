/*
 * Holds a level, quantity and diamond-level interval that Gson fills from the capitalized JSON
 * keys and that Android passes between components as a Parcelable.
 */
package android.liqi.com.library.cmoney.client.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DiamondInfo(
    @SerializedName("Level")
    var level: Int,
    @SerializedName("Quantity")
    var quantity: Int,
    @SerializedName("IntervalOfDiamondLevel")
    var intervalOfDiamondLevel: Int
) : Parcelable {
    /**
     * Reads the three ints in the order writeToParcel writes them, so changing either order
     * silently swaps field values.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level)
        parcel.writeInt(quantity)
        parcel.writeInt(intervalOfDiamondLevel)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DiamondInfo> {
        override fun createFromParcel(parcel: Parcel): DiamondInfo =
            DiamondInfo(parcel)

        /**
         * Slots start as null until the framework fills them.
         */
        override fun newArray(size: Int): Array<DiamondInfo?> =
            arrayOfNulls(size)
    }
}
