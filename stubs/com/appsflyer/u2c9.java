// Stand-in for an internal class of the AppsFlyer SDK: only its nested deep-link callback (u2ca), which AppsFlyerLib$3 implements.
package com.appsflyer;

import java.util.Map;

public final class u2c9 {
    public interface u2ca {
        // The deep link's attribution data arrived.
        void ˎ(Map<String, String> data);

        // Fetching it failed.
        void ˎ(String message);
    }
}
