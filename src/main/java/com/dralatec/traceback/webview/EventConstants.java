package com.dralatec.traceback.webview;

/**
 * Prefix of the local event names that EventPoster posts.
 */
final class EventConstants {
    static final String EVENT_PREFIX = "event";
}
