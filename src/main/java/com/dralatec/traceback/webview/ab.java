package com.dralatec.traceback.webview;

public final class ab {
    public static ac ॱ() {
        if (Prode.isProde()) {
            return new ac.b();
        }
        return new ac.e();
    }
}
