/*
 * ConnectorAdListener extends this class, so connector listeners can use these names without
 * qualifying them. EVENT_* values are passed as names to sendEvent and registerForEvent, and
 * EVENT_KEY_* values name members of the JSONObject sent with an event.
 */
package com.dralatec.traceback;

// Names of the agent's local events (EVENT_*) and keys of their JSON data (EVENT_KEY_*).
public class LocalEventConsts {
    /**
     * LocalEventManager matches names by exact string in its map, so a listener registered under a
     * different spelling or case never receives a post made under these names.
     */
    public static final String EVENT_AD_CLICKED = "ad_clicked";
    public static final String EVENT_AD_CLOSED = "ad_closed";
    public static final String EVENT_AD_DISPLAYED = "ad_displayed";
    public static final String EVENT_AD_REWARDED = "ad_rewarded";
    public static final String EVENT_BROWSER_CLOSED = "browser_closed";
    public static final String EVENT_BROWSER_DISPLAYED = "browser_displayed";
    public static final String EVENT_CLICK_EXTRA = "click_extra";
    public static final String EVENT_EXTRA_FINAL_DATA = "extra_final_data";
    public static final String EVENT_IMP_EXTRA = "imp_extra";
    /**
     * The intg_ names are separate from the plain ones. A listener registered under ad_clicked
     * does not receive a post made under intg_ad_clicked, and the reverse holds too.
     */
    public static final String EVENT_INTG_AD_CLICKED = "intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "intg_ad_closed";
    public static final String EVENT_INTG_AD_DISPLAYED = "intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "intg_ad_displayed_extra";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "intg_webview_attached";
    /**
     * JSONObject keys are case-sensitive, so a reader must use these exact strings to find a value
     * written under them.
     */
    public static final String EVENT_KEY_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String EVENT_KEY_AD_HASH = "ad_hash";
    public static final String EVENT_KEY_AD_TYPE = "ad_type";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_DESTINATION_URL = "destination_url";
    public static final String EVENT_KEY_FINAL_URL = "final_url";
    public static final String EVENT_KEY_IMP_EXTRA_SOURCE = "imp_extra_source";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    public static final String EVENT_KEY_IV = "iv";
    public static final String EVENT_KEY_REWARD = "reward";
    public static final String EVENT_KEY_REWARD_TYPE = "reward_type";
    public static final String EVENT_KEY_SIV = "siv";
    public static final String EVENT_KEY_TIMESTAMP = "timestamp";
    public static final String EVENT_VIDEO_COMPLETED = "video_completed";
    public static final String EVENT_VIDEO_SKIPPED = "video_skipped";
    public static final String EVENT_VIDEO_STARTED = "video_started";
}
