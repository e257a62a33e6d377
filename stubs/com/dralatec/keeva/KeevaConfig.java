// Stand-in for the Keeva key-value store library's settings: only the members this project uses.
package com.dralatec.keeva;

public final class KeevaConfig {
    // When set, the store logs its writes.
    public static boolean logDebug = false;
}
