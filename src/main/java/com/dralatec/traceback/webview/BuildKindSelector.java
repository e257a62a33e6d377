package com.dralatec.traceback.webview;

public final class BuildKindSelector {
    public static BuildKind select() {
        if (Prode.isProde()) {
            return new BuildKind.Renamed();
        }
        return new BuildKind.Plain();
    }
}
