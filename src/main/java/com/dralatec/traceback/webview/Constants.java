package com.dralatec.traceback.webview;

/**
 * Names of the ad report events (AdEventReporter), the keys of their JSON data and the meta key
 * that stripped copies drop (JsonUtils).
 */
final class Constants {
    static final String EVENT_IMPRESSION = "impression";
    static final String EVENT_PROVIDER_IMPRESSION = "provider_impression";
    static final String EVENT_PROVIDER_CLICK = "provider_click";
    static final String EVENT_PROVIDER_CLOSE = "provider_close";

    static final String KEY_HASH_CODE = "hash_code";
    static final String KEY_AD_TYPE = "ad_type";
    static final String KEY_SOURCE = "source";
    static final String KEY_PROVIDER = "provider";
    static final String KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";

    static final String META_KEY = "meta";
}
