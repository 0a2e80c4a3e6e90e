// Stand-in for the ad service's AdSize: no registry serves the ad SDK here.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
