// Stand-in for the Google Play services advertising id client: only the members this project calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    // The stand-in holds no connection to Google Play services, so it answers as on a device
    // without them; callers then read the id through their own fallback.
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
