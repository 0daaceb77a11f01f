package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads request: carries nothing, since the stand-in ad never fills.
 */
public class AdRequest {

    public static class Builder {

        /**
         * This builder has no setters, unlike the Mobile Ads builder.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
