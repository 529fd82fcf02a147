/*
 * Holds an author's level as four ints and makes it Parcelable, so it can travel in an Android
 * Parcel; the secondary constructor and writeToParcel must handle the four values in the same
 * fixed order.
 */
package android.liqi.com.library.cmoney.client.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * An author's level, as the article and channel responses send it under "LevelInfo".
 */
data class LevelInfo(
    @SerializedName("CurrentLevel")
    var currentLevel: Int,
    @SerializedName("CurrentExperience")
    var currentExperience: Int,
    @SerializedName("LevelExpThreshold")
    var levelExpThreshold: Int,
    @SerializedName("Next")
    var next: Int
) : Parcelable {
    /**
     * Reads the ints in exactly the order writeToParcel writes them; if either side is reordered,
     * the values swap silently with no error.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currentLevel)
        parcel.writeInt(currentExperience)
        parcel.writeInt(levelExpThreshold)
        parcel.writeInt(next)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion object is named CREATOR because Android looks up that static field to rebuild
     * LevelInfo objects from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LevelInfo> {
        override fun createFromParcel(parcel: Parcel): LevelInfo = LevelInfo(parcel)

        override fun newArray(size: Int): Array<LevelInfo?> = arrayOfNulls(size)
    }
}
