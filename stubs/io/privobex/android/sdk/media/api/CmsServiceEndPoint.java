// Stand-in for the Privobex media SDK's media.api.CmsServiceEndPoint (that SDK is not in the
// tree): only the two data types that the media files read.
package io.privobex.android.sdk.media.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public interface CmsServiceEndPoint {

    /** An external subtitle file of a media item. */
    class TextTrackInfo implements Parcelable {
        public String id;
        public String mime_type;
        public String language;
        public String url;

        public TextTrackInfo(String id, String mime_type, String language, String url) {
            this.id = id;
            this.mime_type = mime_type;
            this.language = language;
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(mime_type);
            dest.writeString(language);
            dest.writeString(url);
        }

        public static final Creator<TextTrackInfo> CREATOR = new Creator<TextTrackInfo>() {
            @Override
            public TextTrackInfo createFromParcel(Parcel in) {
                return new TextTrackInfo(in.readString(), in.readString(), in.readString(),
                        in.readString());
            }

            @Override
            public TextTrackInfo[] newArray(int size) {
                return new TextTrackInfo[size];
            }
        };
    }

    /** A live channel's status with its statistics. */
    class ChannelStatus {
        public String status;
        public Map<String, Object> ccu_statistic_summary;
        public Map<String, Object> statistic_summary;
    }
}
