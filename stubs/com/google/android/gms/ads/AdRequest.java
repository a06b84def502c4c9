/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which no registry serves.
 * It serves no ad. Only the members that the app calls are here.
 */
package com.google.android.gms.ads;

/** An ad request: this stand-in carries nothing in it. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
