// Stand-in for the StartApp ad SDK, which no registry serves: only the members Main calls. It shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public enum AdMode { REWARDED_VIDEO }

    // Built in a field initializer of the Activity, before onCreate: the context is not touched.
    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode adMode) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Always false, where the SDK returns true when it shows an ad.
     */
    public boolean showAd() {
        return false;
    }
}
