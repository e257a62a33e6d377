package com.dralatec.traceback.webview;

/**
 * The two kinds that ab picks between: b for a renamed (shrunk) build, e otherwise.
 */
public abstract class ac {
    static final class b extends ac {
    }

    static final class e extends ac {
    }
}
