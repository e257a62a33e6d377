package com.dralatec.traceback.webview;

/**
 * Keys of the JSON data that the web view trackers post.
 */
final class JsonKeys {
    static final String RESTORED = "restored";
    static final String VIEW_ID = "view_id";
    static final String VIEW_CLASS = "view_class";
    static final String ACTIVITY_CLASS = "activity_class";
}
