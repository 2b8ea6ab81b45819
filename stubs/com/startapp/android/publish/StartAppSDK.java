// Stand-in for the StartApp ad SDK, which no registry serves: only the members Main calls. It shows no ad.
package com.startapp.android.publish;

import android.app.Activity;

/**
 * Does nothing: the empty init ignores the activity, app id and flag that the real SDK would use
 * to start.
 */
public final class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
