package com.dralatec.traceback.webview;

/**
 * Tells whether the host app's build has renamed the agent's classes (shrunk or obfuscated it).
 * Classes of other libraries are then referred to directly rather than by name.
 */
final class Prode {
    static boolean isProde() {
        return !"Prode".equals(Prode.class.getSimpleName());
    }
}
