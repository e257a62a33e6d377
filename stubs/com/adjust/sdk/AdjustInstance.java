// Stand-in for the Adjust SDK's AdjustInstance: only the members this project calls.
package com.adjust.sdk;

public class AdjustInstance {
    // The attribution received from Adjust's backend, null until then.
    AdjustAttribution attribution;

    public AdjustAttribution getAttribution() {
        return attribution;
    }
}
