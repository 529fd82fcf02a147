// Stand-in for the Privobex SDK's authentication.credential.Credential (that SDK is not in the
// tree): the SDK's application context, which the stand-in PrivobexMediaService sets on creation.
package io.privobex.android.sdk.authentication.credential;

import android.content.Context;

import androidx.annotation.Nullable;

public class Credential {
    public static Context context;

    @Nullable
    public static Context getContext() {
        return context;
    }
}
