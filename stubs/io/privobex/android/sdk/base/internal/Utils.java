// Stand-in for the Privobex SDK's base.internal.Utils (that SDK is not in the tree): Glide's set-up
// and image URLs for the notification's artwork.
package io.privobex.android.sdk.base.internal;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;

public class Utils {
    /** Starts Glide with its defaults. */
    public static void configGlide(Context context) {
        Glide.get(context);
    }

    public static GlideUrl getGlideUrl(String url) {
        return new GlideUrl(url);
    }
}
