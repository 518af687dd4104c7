// Stand-in for the Google Mobile Ads SDK's AdRequest. There is no ad server here: a request only
// exists so that the app's ad calls run.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
