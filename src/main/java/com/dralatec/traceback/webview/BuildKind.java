package com.dralatec.traceback.webview;

/**
 * The two kinds that BuildKindSelector picks between: Renamed for a renamed (shrunk) build, Plain otherwise.
 */
public abstract class BuildKind {
    static final class Renamed extends BuildKind {
    }

    static final class Plain extends BuildKind {
    }
}
