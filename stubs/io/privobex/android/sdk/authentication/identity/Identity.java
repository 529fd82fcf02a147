// Stand-in for the Privobex SDK's authentication.identity.Identity (that SDK is not in the tree):
// the signed-in identity that a client hands to the media service; the media files only carry it.
package io.privobex.android.sdk.authentication.identity;

import android.os.Parcel;
import android.os.Parcelable;

public class Identity implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity();
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
