// Stand-in for the Privobex media SDK's media.item.MediaItem (that SDK is not in the tree): an
// item's metadata with its extras.
package io.privobex.android.sdk.media.item;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

public class MediaItem {
    private final MediaMetadataCompat metadata;
    private final Bundle extras;

    public MediaItem(MediaMetadataCompat metadata, Bundle extras) {
        this.metadata = metadata;
        this.extras = extras;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public Bundle getExtras() {
        return extras;
    }
}
