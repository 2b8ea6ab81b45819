// Stand-in for the AdBuddiz ad SDK, which no registry serves: only the members Main calls. It shows no ad.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {

    public static void setPublisherKey(String publisherKey) {
    }

    /**
     * Caches nothing, where the SDK would fetch ads ahead of showAd.
     */
    public static void cacheAds(Activity activity) {
    }

    public static void showAd(Activity activity) {
    }
}
