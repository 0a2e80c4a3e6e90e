// Stand-in for the ad service's AdRequest: no registry serves the ad SDK here. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
