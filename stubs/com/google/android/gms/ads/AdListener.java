// Stand-in for the ad service's AdListener: no registry serves the ad SDK here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
