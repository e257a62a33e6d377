/*
 * Turns the screens of the Audience Network SDK (interstitials, videos, rewarded videos and its
 * in-ad browser) into connector tracking events. setupListeners installs an activity listener for
 * AudienceNetworkActivity, and register attaches four local event handlers: display, extra display
 * data, click and close. A display resets the per-ad state, classifies the activity from an intent
 * extra and picks a channel for later signals: a wrapped InterstitialAd listener found by
 * reflection, or a local broadcast receiver keyed by placement. It then sends the display event
 * and pulls a destination or final URL from intent extras, ad markup or object fields. Click,
 * close and broadcast signals reuse the shared fields eventObject, eventExtras, adType, impSource,
 * clickUrl and adClicked, so each ad's display must come before its other signals.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets sendEvent, registerForEvent, getAgent, addEventParams, postOnMainThread, onCallbackReceived
 * and the EVENT_ names and keys from FacebookAdEventTracker; this class adds only the Audience
 * Network handling.
 */
final class FacebookAnAdapter extends FacebookAdEventTracker {
    /**
     * Static step counter, kept in 0..127 by the % 128 updates spread through the class; its
     * parity picks between paired branches in many methods.
     */
    static int sOpCounter;
    /**
     * Multiplier in decryptString: character i of a decoded string is XORed with i times this
     * value.
     */
    private static long sStringKey = -593220107966434081L;
    /**
     * Last non-empty click URL from a click event. Cleared on each display; the broadcast click
     * path reads it and may clear it again.
     */
    private String clickUrl;
    /**
     * Ad type chosen on display and attached by addEventParams to every later event for that ad.
     */
    Advertising.AdType adType;
    /**
     * Source string from findReceiverAdString at display time, sent with every event for the ad;
     * null when no matching receiver was found.
     */
    String impSource;
    /**
     * Set by the click event handler so that a click broadcast for the same display does not send
     * a second click event; reset on display.
     */
    private boolean adClicked;
    /**
     * Receiver for the current display's broadcast actions. Replaced on each display that takes
     * the broadcast path and unregistered on close.
     */
    private AdActionReceiver actionReceiver;
    /**
     * First impression payload accepted by handleImpression for the current display. While
     * non-null it blocks further payloads and is merged into click, close and video-completed
     * events.
     */
    JSONObject eventExtras;
    /**
     * Display event data without its timestamp key; the base for events sent from broadcasts and
     * from the interstitial wrapper, where no event data arrives.
     */
    JSONObject eventObject;
    /**
     * Packed characters that decryptString indexes by offset and count.
     */
    private static char[] sStringTable;
    /**
     * Companion counter to sOpCounter, updated the same way.
     */
    static int sOpIndex = 1;

    static {
        // Builds the 1362-character table once per class load by viewing the bytes as a
        // CharBuffer, two bytes per char. Any failure is rethrown unchecked and fails class
        // initialization.
        try {
            String str;
            char[] chars;
            ByteBuffer wrap;
            str = "";
            chars = new char[1362];
            wrap = ByteBuffer.wrap(str.getBytes(""));
            wrap.asCharBuffer().get(chars, 0, 1362);
            sStringTable = chars;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only passes the connector up; the per-ad fields stay null or false until the first display
     * event.
     */
    FacebookAnAdapter(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Casts to the type variable T, which is erased, so a checked Throwable can leave a method
     * that does not declare it. It never returns, and writing "throw rethrow(t)" tells the
     * compiler the block ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Installs the activity listener, using the parameters from buildActivityParams for
     * AudienceNetworkActivity's class name; destroy must build the same parameters to remove it.
     */
    @Override
    public void setupListeners() {
        int step = sOpIndex + 25;
        sOpCounter = step % 128;
        getAgent().setupActivityListener(buildActivityParams(AudienceNetworkActivity.class.getName()));
        int step2 = sOpIndex + 93;
        sOpCounter = step2 % 128;
        if (step2 % 2 == 0) {
            return;
        }
        int unreachable = 66 / 0;
    }

    /**
     * Registers the four handlers. Each event name is the base name plus the same two table
     * suffixes, so all handlers share one naming scheme. The handlers close over adapter, so they
     * all share this instance's per-ad fields.
     */
    @Override
    public void register() {
        final FacebookAnAdapter adapter = this;
        registerForEvent(new StringBuilder().append(EVENT_INTG_AD_DISPLAYED).append(decryptString('\ub5a0', 0, 1).intern()).append(decryptString('\ub158', 1, 18).intern()).toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                // The second event argument is the displayed activity; the cast fails if another
                // type is passed.
                Activity activity2 = (Activity) getParam(1, args);
                // Control reaches the code after this block, the tracking path, for interstitial,
                // ad activity, video and rewarded video types. The browser type sends only a
                // browser-displayed event and returns, and any other type, including a null type,
                // returns without tracking.
                trackAd:
                {
                    if (!adapter.isInterstitial(activity2)) {
                        int step = sOpIndex + 109;
                        sOpCounter = step % 128;
                        if (step % 2 != 0) {
                            boolean isAdActivity = adapter.isAdActivity(activity2);
                            int unreachable = 66 / 0;
                            if (isAdActivity) {
                                break trackAd;
                            }
                        } else if (adapter.isAdActivity(activity2)) {
                            break trackAd;
                        }
                        // Rewarded video is matched by the SDK's enum name, not by isVideo's table
                        // strings, so both checks are needed to keep rewarded video on the
                        // tracking path.
                        if (!adapter.isVideo(activity2) && !AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(adapter.getActivityType(activity2))) {
                            if (AudienceNetworkActivity.Type.BROWSER.toString().equals(adapter.getActivityType(activity2))) {
                                int step2 = sOpCounter + 43;
                                sOpIndex = step2 % 128;
                                adapter.sendEvent(adapter.EVENT_BROWSER_DISPLAYED, adapter.addEventParams(data, adapter.adType, adapter.impSource));
                            }
                            return;
                        }
                    }
                }
                // The broadcast receiver is the fallback. It is registered for non-ad activities,
                // and for ad activities whose InterstitialAd listener could not be wrapped. When
                // wrapping succeeds, the wrapper delivers clicks instead.
                if (!adapter.isAdActivity(activity2) || !adapter.registerInterstitialListener(activity2)) {
                    String placementExtra = adapter.getPlacementExtra(activity2);
                    IntentFilter intentFilter = new IntentFilter();
                    // Each action is a table prefix followed by the placement id. StringBuilder
                    // turns a null placement into the text "null", which AdActionReceiver later
                    // fails to match against its null placementId.
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 679, 48).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\udfc8', 727, 40).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\u98a9', 767, 40).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 807, 38).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\u8533', 845, 36).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\u5ddb', 881, 46).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\uebc5', 927, 41).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 968, 39).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 1007, 38).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 1045, 42).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\uf073', 1087, 57).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 1144, 54).intern()).append(placementExtra).toString());
                    intentFilter.addAction(new StringBuilder().append(decryptString('\0', 1198, 53).intern()).append(placementExtra).toString());
                    // Overwrites any earlier receiver reference. A receiver from an earlier
                    // display that was never closed stays registered but is no longer reachable
                    // through this field.
                    adapter.actionReceiver = adapter.new AdActionReceiver(placementExtra);
                    LocalBroadcastManager.getInstance(activity2).registerReceiver(adapter.actionReceiver, intentFilter);
                }
                // Keeps the display data for later broadcast events. The timestamp key is removed
                // so a stale display time is not carried into them.
                adapter.eventObject = adapter.getAgent().copyJSONObject(data);
                adapter.eventObject.remove(adapter.EVENT_KEY_TIMESTAMP);
                // Resets the click state before the new ad's events; otherwise the previous ad's
                // URL or click flag would suppress or mislabel this ad's click broadcast.
                adapter.clickUrl = null;
                adapter.adClicked = false;
                // Interstitial and ad-activity types both count as INTERSTITIAL; isVideo picks
                // VIDEO; everything else that reached this point is rewarded video.
                if (adapter.isInterstitial(activity2) || adapter.isAdActivity(activity2)) {
                    adapter.adType = Advertising.AdType.INTERSTITIAL;
                } else if (adapter.isVideo(activity2)) {
                    adapter.adType = Advertising.AdType.VIDEO;
                    int step = sOpCounter + 69;
                    sOpIndex = step % 128;
                } else {
                    adapter.adType = Advertising.AdType.REWARDED_VIDEO;
                }
                // Must run before the display event is sent, because addEventParams includes
                // impSource.
                adapter.impSource = adapter.findReceiverAdString(activity2, adapter.getPlacementExtra(activity2));
                // Cleared before handleImpression so that the first qualifying payload of this
                // display is accepted; handleImpression ignores payloads while eventExtras is set.
                adapter.eventExtras = null;
                adapter.sendEvent(adapter.EVENT_AD_DISPLAYED, adapter.addEventParams(data, adapter.adType, adapter.impSource));
                // Returns null when nothing usable is found, and then no impression extra is sent
                // from here.
                JSONObject extractAdData = adapter.extractAdData(activity2);
                if (extractAdData != null) {
                    try {
                        // Carries the display's ad hash into the extracted data. optString with a
                        // null fallback yields null when the hash is absent, and a JSONException
                        // only skips adding it.
                        extractAdData.put(adapter.EVENT_KEY_AD_HASH, data.optString(adapter.EVENT_KEY_AD_HASH, null));
                        int step = sOpIndex + 31;
                        sOpCounter = step % 128;
                    } catch (JSONException e) {
                    }
                    adapter.handleImpression(extractAdData);
                }
            }
        });
        // Extra display data from elsewhere goes straight to handleImpression, so it counts only
        // if no payload has been accepted for the current display.
        registerForEvent(new StringBuilder().append(EVENT_INTG_AD_DISPLAYED_EXTRA).append(decryptString('\ub5a0', 0, 1).intern()).append(decryptString('\ub158', 1, 18).intern()).toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                adapter.handleImpression(data);
            }
        });
        registerForEvent(new StringBuilder().append(EVENT_INTG_AD_CLICKED).append(decryptString('\ub5a0', 0, 1).intern()).append(decryptString('\ub158', 1, 18).intern()).toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                int step = sOpIndex + 83;
                sOpCounter = step % 128;
                // optString returns an empty string when the key is absent, so the isEmpty check
                // keeps clickUrl from being cleared by a click event without a URL.
                String optString = data.optString(adapter.EVENT_KEY_CLICK_URL);
                if (!TextUtils.isEmpty(optString)) {
                    int step2 = sOpIndex + 99;
                    sOpCounter = step2 % 128;
                    if (step2 % 2 != 0) {
                        adapter.clickUrl = optString;
                        ((FacebookAnAdapter) null).superHashCode();
                    } else {
                        adapter.clickUrl = optString;
                    }
                }
                // The URL check comes from the superclass. Only accepted clicks are sent and set
                // adClicked; a rejected click may still have stored its URL in clickUrl.
                if (isAcceptableUrl(optString)) {
                    int step2 = sOpIndex + 17;
                    sOpCounter = step2 % 128;
                    // Adds the accepted impression payload, if any, to the click data by passing
                    // both to copyJSONEntries.
                    if (adapter.eventExtras != null) {
                        int step3 = sOpIndex + 67;
                        sOpCounter = step3 % 128;
                        if (step3 % 2 != 0) {
                            adapter.getAgent().copyJSONEntries(data, adapter.eventExtras);
                            int unreachable = 15 / 0;
                        } else {
                            adapter.getAgent().copyJSONEntries(data, adapter.eventExtras);
                        }
                    }
                    adapter.sendEvent(adapter.EVENT_AD_CLICKED, adapter.addEventParams(data, adapter.adType, adapter.impSource));
                    adapter.adClicked = true;
                }
            }
        });
        // Close handler with the same type gating as the display handler, so only tracked ad types
        // send a close event and release the receiver.
        registerForEvent(new StringBuilder().append(EVENT_INTG_AD_CLOSED).append(decryptString('\ub5a0', 0, 1).intern()).append(decryptString('\ub158', 1, 18).intern()).toString(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                // Second argument is the activity, as in the display handler.
                Activity activity2 = (Activity) getParam(1, args);
                trackAd:
                {
                    if (!adapter.isInterstitial(activity2)) {
                        int step = sOpCounter + 25;
                        sOpIndex = step % 128;
                        if (step % 2 == 0) {
                            boolean isAdActivity = adapter.isAdActivity(activity2);
                            int unreachable = 84 / 0;
                            if (isAdActivity) {
                                break trackAd;
                            }
                        } else if (adapter.isAdActivity(activity2)) {
                            break trackAd;
                        }
                        int step2 = sOpCounter + 35;
                        sOpIndex = step2 % 128;
                        if (step2 % 2 == 0) {
                            boolean isVideo = adapter.isVideo(activity2);
                            int unreachable = 17 / 0;
                            if (isVideo) {
                                break trackAd;
                            }
                        } else if (adapter.isVideo(activity2)) {
                            break trackAd;
                        }
                        // Rewarded video goes to the tracking path; the browser type sends a
                        // browser-closed event; other types return silently.
                        if (!AudienceNetworkActivity.Type.REWARDED_VIDEO.toString().equals(adapter.getActivityType(activity2))) {
                            if (AudienceNetworkActivity.Type.BROWSER.toString().equals(adapter.getActivityType(activity2))) {
                                adapter.sendEvent(adapter.EVENT_BROWSER_CLOSED, adapter.addEventParams(data, adapter.adType, adapter.impSource));
                                int step3 = sOpCounter + 45;
                                sOpIndex = step3 % 128;
                            }
                            return;
                        }
                    }
                }
                // Merges the impression payload into the close data when one was accepted.
                if (adapter.eventExtras != null) {
                    adapter.getAgent().copyJSONEntries(data, adapter.eventExtras);
                }
                adapter.sendEvent(adapter.EVENT_AD_CLOSED, adapter.addEventParams(data, adapter.adType, adapter.impSource));
                // Unregisters the broadcast receiver set up at display. When the interstitial
                // wrapper path was taken, actionReceiver holds whatever an earlier display left in
                // it.
                LocalBroadcastManager.getInstance(activity2).unregisterReceiver(adapter.actionReceiver);
            }
        });
        int step = sOpIndex + 101;
        sOpCounter = step % 128;
    }

    /**
     * Removes the activity listener, passing parameters rebuilt exactly as setupListeners built
     * them.
     */
    @Override
    public void destroy() {
        int step = sOpCounter + 87;
        sOpIndex = step % 128;
        if (step % 2 != 0) {
            getAgent().removeActivityListener(buildActivityParams(AudienceNetworkActivity.class.getName()));
        } else {
            getAgent().removeActivityListener(buildActivityParams(AudienceNetworkActivity.class.getName()));
            Object[] objArr = null;
            int length = objArr.length;
        }
        int step2 = sOpCounter + 29;
        sOpIndex = step2 % 128;
    }

    /**
     * Describes the listener to the agent: the activity class name, a table string, the
     * superclass's web view script and a flag set to true, each under its own table key.
     */
    private JSONObject buildActivityParams(String className) {
        JSONObject activityParams = new JSONObject();
        try {
            activityParams.put(decryptString('\u8d22', 19, 14).intern(), className);
            activityParams.put(decryptString('\uc262', 33, 14).intern(), decryptString('\ub158', 1, 18).intern());
            activityParams.put(decryptString('\0', 47, 10).intern(), getWebViewJs());
            activityParams.put(decryptString('\0', 57, 16).intern(), true);
            int step = sOpIndex + 59;
            sOpCounter = step % 128;
            if (step % 2 != 0) {
            }
        } catch (JSONException e1) {
            // A JSONException is only logged; the object is returned with whatever keys were
            // already added.
            LogUtils.LogError(decryptString('\0', 73, 35).intern(), new StringBuilder().append(decryptString('\uff63', 108, 29).intern()).append(e1).append(decryptString('\0', 137, 3).intern()).append(e1.getLocalizedMessage()).toString());
        }
        int step = sOpIndex + 99;
        sOpCounter = step % 128;
        if (step % 2 == 0) {
            return activityParams;
        }
        int length = ((Object[]) null).length;
        return activityParams;
    }

    /**
     * True when the activity type equals one of the table's video names. A null type, from a
     * missing extra, counts as not video.
     */
    private boolean isVideo(Activity activity) {
        String activityType = getActivityType(activity);
        if (activityType == null) {
            int step = sOpIndex + 125;
            sOpCounter = step % 128;
            if (step % 2 != 0) {
                int unreachable = 40 / 0;
                return false;
            }
            return false;
        }
        int step = sOpCounter + 93;
        sOpIndex = step % 128;
        // Parity selects which table entry is compared first; the third comparison is the same on
        // both branches.
        if ((step % 2 == 0 ? activityType.equals(decryptString('\u82c9', 9559, 4).intern())
                : activityType.equals(decryptString('\u82c9', 140, 5).intern()))
                || activityType.equals(decryptString('\uca8e', 145, 17).intern())) {
            return true;
        }
        int step2 = sOpIndex + 103;
        sOpCounter = step2 % 128;
        if (step2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return false;
    }

    /**
     * True only for the two interstitial type names in the table; a null type gives false.
     */
    private boolean isInterstitial(Activity activity) {
        int step = sOpCounter + 125;
        sOpIndex = step % 128;
        String activityType;
        if (step % 2 == 0) {
            activityType = getActivityType(activity);
            int unreachable = 20 / 0;
            if (activityType == null) {
                return false;
            }
        } else {
            activityType = getActivityType(activity);
            if (activityType == null) {
                return false;
            }
        }
        // A type that matches neither of the two names falls through to false.
        if (!activityType.equals(decryptString('\u8b19', 162, 7).intern())) {
            int step2 = sOpCounter + 51;
            sOpIndex = step2 % 128;
            if (!activityType.equals(decryptString('\u4f35', 169, 21).intern())) {
                return false;
            }
        }
        int step2 = sOpIndex + 79;
        sOpCounter = step2 % 128;
        return true;
    }

    /**
     * True for five table type names. Three of them also select the click-URL search in
     * extractAdData; the other two use the field-list search.
     */
    private boolean isAdActivity(Activity activity) {
        String activityType = getActivityType(activity);
        if (activityType != null) {
            int step = sOpCounter + 113;
            sOpIndex = step % 128;
            if (!activityType.equals(decryptString('\u6f6d', 190, 6).intern()) && !activityType.equals(decryptString('\0', 196, 25).intern()) && !activityType.equals(decryptString('\u1a10', 221, 25).intern()) && !activityType.equals(decryptString('\ue6a2', 246, 28).intern()) && !activityType.equals(decryptString('\0', 274, 29).intern())) {
                return false;
            }
            int step2 = sOpIndex + 75;
            sOpCounter = step2 % 128;
            if (step2 % 2 != 0) {
                int unreachable = 15 / 0;
            }
            return true;
        }
        int step = sOpIndex + 39;
        sOpCounter = step % 128;
        if (step % 2 != 0) {
            int unreachable = 84 / 0;
        }
        return false;
    }

    /**
     * Reads one intent extra and returns its toString form. It is called several times per event,
     * and each failing call reports an error again.
     */
    private String getActivityType(Activity activity) {
        String string;
        int step = sOpIndex + 15;
        sOpCounter = step % 128;
        try {
            // Throws if the intent has no extras or the key is missing, because get returns null
            // and toString is called on it; the catch turns both into a null result.
            string = activity.getIntent().getExtras().get(decryptString('\uf280', 303, 8).intern()).toString();
        } catch (Exception e1) {
            // Reports the failure through the integration error channel and returns null, which
            // every caller treats as "not this type".
            getAgent().sendErrorForIntegration(decryptString('\0', 73, 35).intern(), decryptString('\0', 311, 27).intern(), decryptString('\0', 338, 8).intern(), e1);
            return null;
        }
        int step2 = sOpIndex + 11;
        sOpCounter = step2 % 128;
        if (step2 % 2 != 0) {
            int unreachable = 70 / 0;
        }
        return string;
    }

    /**
     * Finds the ad's destination and final URL. Ad activities use reflection on the activity or
     * its intent objects. Other activities read the ad markup from the extras, or from a field if
     * needed, and match link patterns in it.
     */
    private JSONObject extractAdData(Activity activity) {
        if (isAdActivity(activity)) {
            int step = sOpCounter + 11;
            sOpIndex = step % 128;
            int parity = step % 2;
            String activityType;
            if (parity == 0) {
                activityType = getActivityType(activity);
                ((FacebookAnAdapter) null).superHashCode();
                if (activityType == null) {
                    return extractFromFieldList(activity);
                }
            } else {
                activityType = getActivityType(activity);
                if (activityType == null) {
                    return extractFromFieldList(activity);
                }
            }
            // Three of the five ad types carry the URL in a String field that ClickUrlChecker
            // accepts; the other two, and a null type, use extractFromFieldList.
            if (activityType.equals(decryptString('\u6f6d', 190, 6).intern()) || activityType.equals(decryptString('\0', 196, 25).intern()) || activityType.equals(decryptString('\0', 274, 29).intern())) {
                // Searches from the activity with ClickUrlChecker, a getter returning
                // getFields(obj, true), a one-element list from the table and the number 4.
                ObjectField objectField = getAgent().getObjectField(activity, new ClickUrlChecker(), new FieldGetter() {
                    @Override
                    public Field[] get(Object obj) {
                        return getAgent().getFields(obj, true);
                    }
                }, Arrays.asList(decryptString('\ub322', 1278, 13).intern()), 4);
                // The field's value becomes the destination URL and its decoded form the final
                // URL. decodeClickUrl may return null, which leaves the final URL out.
                if (objectField != null) {
                    String str2 = (String) objectField.getValue();
                    return buildEventData(str2, decodeClickUrl(str2), decryptString('\0', 487, 6).intern());
                }
                return null;
            }
            return extractFromFieldList(activity);
        }
        // Markup path for non-ad activities, where the intent carries the ad content instead of a
        // typed ad object.
        Bundle extras = activity.getIntent().getExtras();
        String str3;
        if (extras != null) {
            // The first key is preferred; the second is read only when the first is absent or maps
            // to null.
            Object obj3 = extras.get(decryptString('\0', 346, 34).intern());
            if (obj3 == null) {
                obj3 = extras.get(decryptString('\u87b6', 380, 6).intern());
            }
            // Markup can be a plain String or gzip-compressed bytes. Any other type, or a failed
            // gunzip, leaves str3 null and triggers the reflective search.
            if (obj3 instanceof String) {
                str3 = (String) obj3;
            } else if (obj3 instanceof byte[]) {
                str3 = gunzip((byte[]) obj3);
            } else {
                str3 = null;
            }
        } else {
            str3 = null;
        }
        if (str3 == null) {
            // Falls back to a String field found by getObjectField whose value AdMarkupChecker
            // accepts, passing the number 5.
            ObjectField objectField2 = getAgent().getObjectField(activity, new AdMarkupChecker(), new FieldGetter() {
                @Override
                public Field[] get(Object obj) {
                    return getAgent().getFields(obj, true);
                }
            }, Arrays.asList(decryptString('\ub322', 1278, 13).intern()), 5);
            if (objectField2 != null) {
                str3 = (String) objectField2.getValue();
            } else {
                int step = sOpIndex + 89;
                sOpCounter = step % 128;
                str3 = null;
            }
        }
        if (str3 != null) {
            String url = null;
            String finalUrl = null;
            // Splitting on the separator removes it, so both match branches put it back at the
            // front of the URL they build.
            for (String str5 : str3.split(decryptString('\0', 386, 7).intern())) {
                // Only the text before the first occurrence of the second delimiter in each piece
                // is matched against the patterns.
                String str6 = str5.split(decryptString('\ubc9c', 393, 4).intern())[0];
                // The first pattern gives a URL with no final URL; it is tried before the second
                // on each piece.
                Matcher matcher = Pattern.compile(decryptString('\ud5df', 397, 19).intern()).matcher(str6);
                if (matcher.matches()) {
                    // Example: if piece text matches with group 1 equal to G, url becomes
                    // separator + G, rebuilding the split-off prefix.
                    url = new StringBuilder().append(decryptString('\0', 386, 7).intern()).append(matcher.group(1)).toString();
                    finalUrl = null;
                    break;
                }
                // The second pattern's URL is also run through decodeClickUrl to get its final
                // URL.
                Matcher matcher1 = Pattern.compile(decryptString('\0', 416, 23).intern()).matcher(str6);
                if (matcher1.matches()) {
                    url = new StringBuilder().append(decryptString('\0', 386, 7).intern()).append(matcher1.group(1)).toString();
                    // The first matching piece ends the loop, so later links in the markup are
                    // ignored.
                    finalUrl = decodeClickUrl(url);
                    int step = sOpIndex + 27;
                    sOpCounter = step % 128;
                    break;
                }
            }
            // Markup without a matching piece gives no ad data.
            if (url == null) {
                return null;
            }
            return buildEventData(url, finalUrl, decryptString('\u157d', 439, 4).intern());
        }
        return null;
    }

    /**
     * Wraps the URLs and the tag for where they came from. org.json's put drops a key whose value
     * is null, so a null finalUrl means no final URL key, which handleImpression checks with has.
     */
    private JSONObject buildEventData(String url, String finalUrl, String impExtraSource) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(EVENT_KEY_DESTINATION_URL, url);
            eventData.put(EVENT_KEY_FINAL_URL, finalUrl);
            eventData.put(EVENT_KEY_IMP_EXTRA_SOURCE, impExtraSource);
        } catch (JSONException e1) {
        }
        int step = sOpCounter + 125;
        sOpIndex = step % 128;
        if (step % 2 == 0) {
            Object[] obj = null;
            int length = obj.length;
        }
        return eventData;
    }

    /**
     * Pulls the final URL out of a click URL: text after a five-character marker, URL-decoded with
     * a table-named charset. Input that starts with a given prefix gives null.
     */
    private String decodeClickUrl(String str) {
        int step = sOpCounter + 65;
        sOpIndex = step % 128;
        String str2 = null;
        decode:
        {
            try {
                // URLs with this prefix are treated as having no embedded final URL, and the
                // method returns null.
                if (str.startsWith(decryptString('\ub2e4', 443, 12).intern())) {
                    break decode;
                }
                // The +5 skips the five-character marker. If the marker is absent, indexOf gives
                // -1 and the substring starts at index 4.
                str2 = str.substring(str.indexOf(decryptString('\ue6e4', 455, 5).intern()) + 5);
                // If decoding throws, str2 still holds the raw substring from the line above, and
                // that is returned after the error is reported.
                str2 = URLDecoder.decode(str2, decryptString('\u56da', 460, 5).intern());
            } catch (Exception e1) {
                getAgent().sendErrorForIntegration(decryptString('\0', 73, 35).intern(), decryptString('\u0889', 465, 22).intern(), decryptString('\0', 338, 8).intern(), e1);
            }
            int step2 = sOpCounter + 111;
            sOpIndex = step2 % 128;
            if (step2 % 2 == 0) {
                Object[] obj = null;
                int length = obj.length;
            }
            return str2;
        }
        int step2 = sOpCounter + 123;
        sOpIndex = step2 % 128;
        if (step2 % 2 == 0) {
            int unreachable = 75 / 0;
        }
        return null;
    }

    /**
     * Reads an object from the intent extras, takes its first List field, and looks in each list
     * item, then in each item's fields, for a URL string. The first hit is returned.
     */
    private JSONObject extractFromFieldList(Activity activity) {
        int step = sOpCounter + 121;
        sOpIndex = step % 128;
        // Throws into the catch if the intent has no extras; a missing key gives null and the
        // method returns null.
        Object obj = activity.getIntent().getExtras().get(decryptString('\0', 493, 14).intern());
        if (obj != null) {
            try {
                // getFirstFieldOfType picks the List field. A null field, or a value that is not a
                // List, throws and is caught.
                List list = (List) getAgent().getFirstFieldOfType(obj.getClass(), List.class).get(obj);
                if (list != null) {
                    // Field definition built for Object with exact-type matching off, used to list
                    // each item's fields for the second search level.
                    FieldDefinition definition = getAgent().createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).build();
                    // Items are tried in list order; each item itself is checked before its
                    // fields.
                    for (Object item : list) {
                        JSONObject result = extractFromObject(item);
                        if (result != null) {
                            int step2 = sOpIndex + 63;
                            sOpCounter = step2 % 128;
                            return result;
                        }
                        for (Field field : getAgent().getFields(item.getClass(), definition)) {
                            JSONObject fieldResult = extractFromObject(field.get(item));
                            if (fieldResult != null) {
                                return fieldResult;
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                // Any reflection or cast failure is reported with its message and ends the search
                // with null, even if later items might have matched.
                getAgent().sendErrorForIntegration(decryptString('\0', 73, 35).intern(), new StringBuilder().append(decryptString('\u0adc', 507, 49).intern()).append(e1.getLocalizedMessage()).toString(), decryptString('\0', 338, 8).intern(), e1);
                return null;
            }
            int step2 = sOpIndex + 79;
            sOpCounter = step2 % 128;
        }
        return null;
    }

    /**
     * Turns the first string that getFirstString finds in obj, using a table argument, into event
     * data. Its query parameter named by another table string becomes the final URL.
     */
    private JSONObject extractFromObject(Object obj) {
        int step = sOpIndex + 93;
        sOpCounter = step % 128;
        if (step % 2 == 0) {
            if (obj == null) {
                return null;
            }
        } else {
            Object[] obj2 = null;
            int length = obj2.length;
            if (obj == null) {
                return null;
            }
        }
        String firstString = getAgent().getFirstString(obj, decryptString('\0', 556, 9).intern());
        if (firstString != null) {
            int step2 = sOpCounter + 95;
            sOpIndex = step2 % 128;
            // The source tag here differs from the tags used by the markup and click-URL paths, so
            // events show which path found the URL.
            JSONObject buildEventData = buildEventData(firstString, getAgent().getQueryParameter(firstString, decryptString('\u9c17', 565, 4).intern()), decryptString('\u818a', 569, 6).intern());
            int step3 = sOpCounter + 99;
            sOpIndex = step3 % 128;
            return buildEventData;
        }
        return null;
    }

    /**
     * Inflates gzip bytes into text. Any failure, such as bytes that are not gzip, gives null, so
     * extractAdData falls back to the field search.
     */
    private static String gunzip(byte[] bytes) {
        String readStream;
        try {
            InputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            InputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
            readStream = readStream(gZIPInputStream);
            gZIPInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e1) {
            return null;
        }
        int step = sOpIndex + 29;
        sOpCounter = step % 128;
        if (step % 2 != 0) {
            int unreachable = 98 / 0;
        }
        return readStream;
    }

    /**
     * Reads the whole stream as text in 4096-char chunks. InputStreamReader without a charset uses
     * the platform default.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        Writer stringWriter = new StringWriter();
        Reader inputStreamReader = new InputStreamReader(inputStream);
        char[] buffer = new char[4096];
        while (true) {
            int read = inputStreamReader.read(buffer);
            if (read == -1) {
                break;
            }
            int step = sOpCounter + 115;
            sOpIndex = step % 128;
            if (step % 2 == 0) {
            }
            // Only the read characters are written; the rest of the buffer holds data from earlier
            // reads.
            stringWriter.write(buffer, 0, read);
            int step2 = sOpIndex + 45;
            sOpCounter = step2 % 128;
        }
        // The text is taken before the writer and reader are closed. Exceptions propagate to
        // gunzip, which returns null.
        String stringWriter2 = stringWriter.toString();
        stringWriter.close();
        inputStreamReader.close();
        return stringWriter2;
    }

    /**
     * Accepts the first impression payload for the current display that has a final URL,
     * destination URL or advertiser id. It keeps the payload without its timestamp key in
     * eventExtras and sends an impression-extra event.
     */
    private void handleImpression(JSONObject data) {
        int step = sOpIndex + 99;
        sOpCounter = step % 128;
        int parity = step % 2;
        // Once a payload is accepted, later ones for the same display are ignored; only the
        // display handler clears eventExtras.
        if (parity != 0) {
            JSONObject extras = eventExtras;
            int unreachable = 96 / 0;
            if (extras != null) {
                int step2 = sOpCounter + 111;
                sOpIndex = step2 % 128;
                return;
            }
        } else if (eventExtras != null) {
            int step2 = sOpCounter + 111;
            sOpIndex = step2 % 128;
            return;
        }
        int step2 = sOpCounter + 111;
        sOpIndex = step2 % 128;
        // A final URL alone qualifies. Without one, a destination URL, or else an advertiser id,
        // is needed.
        if (!data.has(EVENT_KEY_FINAL_URL)) {
            int step3 = sOpIndex + 23;
            sOpCounter = step3 % 128;
            if (step3 % 2 != 0) {
                boolean hasDestination = data.has(EVENT_KEY_DESTINATION_URL);
                int length = ((Object[]) null).length;
                if (hasDestination) {
                    eventExtras = getAgent().copyJSONObject(data);
                    eventExtras.remove(EVENT_KEY_TIMESTAMP);
                    sendEvent(EVENT_IMP_EXTRA, addEventParams(data, adType, impSource));
                    int step4 = sOpCounter + 111;
                    sOpIndex = step4 % 128;
                    return;
                }
            } else if (data.has(EVENT_KEY_DESTINATION_URL)) {
                eventExtras = getAgent().copyJSONObject(data);
                eventExtras.remove(EVENT_KEY_TIMESTAMP);
                sendEvent(EVENT_IMP_EXTRA, addEventParams(data, adType, impSource));
                int step4 = sOpCounter + 111;
                sOpIndex = step4 % 128;
                return;
            }
            // A payload with none of the three keys is dropped and eventExtras stays null, so the
            // extra display data event can still supply one.
            if (data.has(EVENT_KEY_ADVERTISER_ID)) {
                eventExtras = getAgent().copyJSONObject(data);
                eventExtras.remove(EVENT_KEY_TIMESTAMP);
                sendEvent(EVENT_IMP_EXTRA, addEventParams(data, adType, impSource));
            }
        } else {
            // Example: click-URL data with a decodable URL has the final URL key and is taken
            // here; markup matched by the first pattern has only a destination and is taken on the
            // destination branch.
            eventExtras = getAgent().copyJSONObject(data);
            eventExtras.remove(EVENT_KEY_TIMESTAMP);
            sendEvent(EVENT_IMP_EXTRA, addEventParams(data, adType, impSource));
        }
        int step3 = sOpCounter + 111;
        sOpIndex = step3 % 128;
    }

    /**
     * Returns the value of the first of three intent keys that is present. Order matters when
     * several are set.
     */
    private String getPlacementExtra(Activity activity) {
        try {
            String[] strArr = {decryptString('\0', 575, 8).intern(), decryptString('\u0b2b', 583, 22).intern(), decryptString('\u8b07', 605, 30).intern()};
            for (int i = 0; i < 3; i++) {
                String str = strArr[i];
                // containsKey is true even for a null value, so a present key ends the search even
                // if its value is null.
                if (activity.getIntent().getExtras().containsKey(str)) {
                    int step = sOpCounter + 73;
                    sOpIndex = step % 128;
                    // Bundle.getString returns null when the stored value is not a String.
                    String value = activity.getIntent().getExtras().getString(str);
                    int step2 = sOpCounter + 1;
                    sOpIndex = step2 % 128;
                    return value;
                }
            }
            return null;
        } catch (Exception e) {
            // Missing extras throw inside the loop; the error is reported with its message and
            // null is returned.
            getAgent().sendErrorForIntegration(decryptString('\0', 73, 35).intern(),
                    new StringBuilder().append(decryptString('\0', 635, 44).intern()).append(e.getLocalizedMessage()).toString(), decryptString('\0', 338, 8).intern(), e);
            return null;
        }
    }

    /**
     * Finds a non-null InterstitialAd field reachable from the activity and schedules its listener
     * to be wrapped on the main thread. True only means a wrap was scheduled.
     */
    private boolean registerInterstitialListener(Activity activity) {
        try {
            final FacebookAnAdapter adapter = this;
            // Accepts a field only if its declared type is exactly InterstitialAd and its value is
            // non-null.
            ObjectField objectField = getAgent().getObjectField(activity, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                    return objectField.getField().getType().equals(InterstitialAd.class) && objectField.getValue() != null;
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object obj) {
                    return adapter.getAgent().getFields(obj, true);
                }
            }, Arrays.asList(decryptString('\ub322', 1278, 13).intern()), 9);
            if (objectField != null) {
                final InterstitialAd interstitialAd = (InterstitialAd) objectField.getValue();
                // The listener is read through the first field of InterstitialAdListener type on
                // the ad object, so only the listener stored in that field is wrapped.
                final Field firstFieldOfType = getAgent().getFirstFieldOfType(objectField.getValue(), InterstitialAdListener.class);
                // The listener swap is posted to the main thread; true is returned before it runs.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() throws Exception {
                        InterstitialAdListener interstitialAdListener = (InterstitialAdListener) firstFieldOfType.get(interstitialAd);
                        // Skips wrapping when the listener is already a wrapper, so showing the
                        // same ad twice does not stack wrappers.
                        if (!(interstitialAdListener instanceof AdListenerWrapper)) {
                            interstitialAd.setAdListener(adapter.new AdListenerWrapper(interstitialAdListener));
                        }
                    }
                });
                return true;
            }
        } catch (Exception e1) {
            getAgent().sendErrorForIntegration(decryptString('\0', 73, 35).intern(), decryptString('\u3a68', 1251, 27).intern(), decryptString('\0', 338, 8).intern(), e1);
            // Any reflection failure is reported and gives false, which makes the display handler
            // register the broadcast receiver instead.
            return false;
        }
        int step = sOpCounter + 57;
        sOpIndex = step % 128;
        return false;
    }

    /**
     * Finds the registered local broadcast receiver whose first string field equals the placement,
     * ignoring classes whose name starts with a table prefix. It returns findAdString for that
     * receiver, or null when none matches.
     */
    private String findReceiverAdString(Activity activity, String placement) {
        try {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity);
            List arrayList = new ArrayList();
            // Collects the keys of every matching HashMap field. The cast to BroadcastReceiver
            // below relies on those maps being keyed by receivers; otherwise it throws into the
            // catch.
            Iterator<Field> it = getHashMapFields().iterator();
            while (it.hasNext()) {
                Field field = it.next();
                field.setAccessible(true);
                // setAccessible is needed because the selected fields are private to
                // LocalBroadcastManager.
                arrayList.addAll(((HashMap) field.get(instance)).keySet());
                int step = sOpIndex + 15;
                sOpCounter = step % 128;
            }
            Iterator receivers = arrayList.iterator();
            BroadcastReceiver broadcastReceiver;
            // Skip framework receivers and those not bound to the given placement.
            do {
                if (!receivers.hasNext()) {
                    return null;
                }
                broadcastReceiver = (BroadcastReceiver) receivers.next();
            } while (broadcastReceiver.getClass().getName().startsWith(decryptString('\u64fd', 1291, 10).intern()) || placement == null
                    || !placement.equals(getAgent().getFirstString(broadcastReceiver, decryptString('\0', 1301, 20).intern())));
            // Runs once for the first receiver that passes the filter; receivers are tried in
            // HashMap key order.
            int step = sOpIndex + 21;
            sOpCounter = step % 128;
            if (step % 2 != 0) {
                String action = findAdString(broadcastReceiver);
                ((FacebookAnAdapter) null).superHashCode();
                return action;
            }
            return findAdString(broadcastReceiver);
        } catch (Exception e1) {
            // Any failure, including a cast or access error, is reported and gives null, which
            // leaves impSource null for the display.
            getAgent().sendErrorForIntegration(decryptString('\0', 73, 35).intern(), decryptString('\0', 1321, 24).intern(), decryptString('\0', 338, 8).intern(), e1);
            return null;
        }
    }

    /**
     * Lists LocalBroadcastManager's declared fields whose type is exactly HashMap and whose
     * generic type text contains a table string; findReceiverAdString reads their keys.
     */
    private static List<Field> getHashMapFields() {
        List<Field> arrayList = new ArrayList<>();
        Field[] declaredFields = LocalBroadcastManager.class.getDeclaredFields();
        int fieldCount = declaredFields.length;
        int step = sOpIndex + 99;
        sOpCounter = step % 128;
        for (int i = 0; i < fieldCount; i++) {
            int step2 = sOpIndex + 23;
            sOpCounter = step2 % 128;
            Field field = declaredFields[i];
            if (step2 % 2 != 0) {
                boolean isHashMap = field.getType().equals(HashMap.class);
                int length = ((Object[]) null).length;
                if (!isHashMap) {
                    continue;
                }
            } else if (!field.getType().equals(HashMap.class)) {
                continue;
            }
            int step3 = sOpCounter + 15;
            sOpIndex = step3 % 128;
            if (step3 % 2 == 0) {
                // Parity chooses which table string the generic type text must contain.
                if (!field.getGenericType().toString().contains(decryptString('\0', 30762, 23).intern())) {
                    continue;
                }
            } else if (!field.getGenericType().toString().contains(decryptString('\0', 1345, 17).intern())) {
                continue;
            }
            arrayList.add(field);
        }
        return arrayList;
    }

    /**
     * Sends a click from a signal without event data of its own. It adds the click source and URL
     * to the base data and merges in eventExtras.
     */
    void sendAdClicked(JSONObject data, Advertising.AdType type, String source, String url, String clickSource) {
        int step = sOpIndex + 7;
        sOpCounter = step % 128;
        int parity = step % 2;
        JSONObject clickData;
        if (parity != 0) {
            // Starts from what copyJSONObject returns for the base data, then adds the two click
            // keys. A JSONException leaves them out.
            clickData = getAgent().copyJSONObject(data);
            try {
                clickData.put(EVENT_KEY_CLICK_SOURCE, clickSource);
                clickData.put(EVENT_KEY_CLICK_URL, url);
                int unreachable = 62 / 0;
            } catch (JSONException e) {
            }
        } else {
            clickData = getAgent().copyJSONObject(data);
            try {
                clickData.put(EVENT_KEY_CLICK_SOURCE, clickSource);
                clickData.put(EVENT_KEY_CLICK_URL, url);
            } catch (JSONException e) {
            }
        }
        // Impression data is merged so broadcast clicks carry the same URLs as handler-sent
        // clicks.
        if (eventExtras != null) {
            getAgent().copyJSONEntries(clickData, eventExtras);
            int step2 = sOpCounter + 119;
            sOpIndex = step2 % 128;
        }
        sendEvent(EVENT_AD_CLICKED, addEventParams(clickData, type, source));
    }

    /**
     * Sends video-started with the display data from eventObject; impression extras are not merged
     * here.
     */
    private void sendVideoStarted() {
        int step = sOpIndex + 79;
        sOpCounter = step % 128;
        if (step % 2 != 0) {
            JSONObject copyJSONObject = getAgent().copyJSONObject(eventObject);
            sendEvent(EVENT_VIDEO_STARTED, addEventParams(copyJSONObject, adType, impSource));
            int length = ((Object[]) null).length;
        } else {
            JSONObject copyJSONObject = getAgent().copyJSONObject(eventObject);
            sendEvent(EVENT_VIDEO_STARTED, addEventParams(copyJSONObject, adType, impSource));
        }
    }

    /**
     * Unlike started and skipped, completed also merges the accepted impression payload.
     */
    private void sendVideoCompleted() {
        int step = sOpCounter + 35;
        sOpIndex = step % 128;
        JSONObject copyJSONObject = getAgent().copyJSONObject(eventObject);
        if (eventExtras != null) {
            getAgent().copyJSONEntries(copyJSONObject, eventExtras);
            int step2 = sOpIndex + 123;
            sOpCounter = step2 % 128;
        }
        sendEvent(EVENT_VIDEO_COMPLETED, addEventParams(copyJSONObject, adType, impSource));
    }

    /**
     * Sends video-skipped with the display data and no impression extras.
     */
    private void sendVideoSkipped() {
        int step = sOpCounter + 65;
        sOpIndex = step % 128;
        if (step % 2 == 0) {
            JSONObject copyJSONObject = getAgent().copyJSONObject(eventObject);
            sendEvent(EVENT_VIDEO_SKIPPED, addEventParams(copyJSONObject, adType, impSource));
            int unreachable = 71 / 0;
        } else {
            JSONObject copyJSONObject = getAgent().copyJSONObject(eventObject);
            sendEvent(EVENT_VIDEO_SKIPPED, addEventParams(copyJSONObject, adType, impSource));
        }
    }

    // Decodes a string from the packed character table by XOR with a position-dependent key.
    private static String decryptString(char mask, int offset, int count) {
        int step = sOpCounter + 69;
        sOpIndex = step % 128;
        // Reads count entries starting at offset; offset + count must stay within the table
        // length.
        char[] chars = new char[count];
        int index = 0;
        while (index < count) {
            // The long XOR is narrowed to char, so only the low 16 bits of mask and of index *
            // sStringKey affect each char. Index 0 is XORed with mask alone.
            chars[index] = (char) (sStringTable[offset + index] ^ ((long) mask) ^ (((long) index) * sStringKey));
            index++;
            int step2 = sOpCounter + 59;
            sOpIndex = step2 % 128;
            if (step2 % 2 == 0) {
            }
        }
        String str = new String(chars);
        int step2 = sOpIndex + 91;
        sOpCounter = step2 % 128;
        if (step2 % 2 != 0) {
            Object[] obj = null;
            int length = obj.length;
        }
        return str;
    }

    /**
     * Stands in for the ad's own listener. It passes every callback through and additionally
     * reports clicks and restores the original listener on dismissal.
     */
    final class AdListenerWrapper implements InterstitialAdListener {
        /**
         * Original listener; null is allowed, and then callbacks are only observed.
         */
        private InterstitialAdListener delegate;

        AdListenerWrapper(InterstitialAdListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            if (this.delegate != null) {
                this.delegate.onError(ad, error);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (this.delegate != null) {
                this.delegate.onAdLoaded(ad);
            }
        }

        /**
         * The click is reported through onCallbackReceived before the original listener is told
         * about it.
         */
        @Override
        public void onAdClicked(final Ad ad) {
            // InterstitialClickRunnable receives the outer adapter so it can reach the per-ad
            // state.
            onCallbackReceived(new InterstitialClickRunnable(FacebookAnAdapter.this));
            if (this.delegate != null) {
                this.delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (this.delegate != null) {
                this.delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (this.delegate != null) {
                this.delegate.onInterstitialDisplayed(ad);
            }
        }

        /**
         * Putting the original listener back is handed to onCallbackReceived before the delegate
         * hears of the dismissal, so a later display finds an unwrapped listener to wrap again.
         */
        @Override
        public void onInterstitialDismissed(final Ad ad) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {
                    // Put the original listener back once the ad is dismissed.
                    if (ad instanceof InterstitialAd) {
                        ((InterstitialAd) ad).setAdListener(delegate);
                    }
                }
            });
            if (this.delegate != null) {
                this.delegate.onInterstitialDismissed(ad);
            }
        }
    }

    /**
     * Receives the placement-suffixed actions registered on display and maps them to click, video
     * and unregister handling for one placement.
     */
    final class AdActionReceiver extends BroadcastReceiver {
        /**
         * Placement this receiver answers to; an action whose suffix differs is ignored.
         */
        private String placementId;

        public AdActionReceiver(String placementId) {
            this.placementId = placementId;
        }

        /**
         * Work is handed to onCallbackReceived, not done in onReceive.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onCallbackReceived(new CallbackSafeRunnable() {
                private static int sOpIndex = 1;
                private static char sGridSize = 5;
                private static char[] sCharTable = {};
                private static int sOpCounter;

                @Override
                public void safeRun() {
                    // Splits the action into its event name, element 0, and placement, element 1.
                    String[] strArr = intent.getAction().split(decodeAction((byte) 102, "", 1).intern());
                    String str = strArr[0];
                    // A receiver built with a null placement never matches, because equals(null)
                    // is false.
                    if (strArr[1].equals(AdActionReceiver.this.placementId) && str != null) {
                        int step = sOpIndex + 115;
                        sOpCounter = step % 128;
                        // Two action names mean a click; these fall to the click code after this
                        // block.
                        if (!decodeAction((byte) 42, "", 37).intern().equals(str) && !decodeAction((byte) 126, "", 40).intern().equals(str)) {
                            // Two action names unregister the receiver and do nothing else.
                            if (!decodeAction((byte) 85, "", 39).intern().equals(str)) {
                                int step2 = sOpIndex + 81;
                                sOpCounter = step2 % 128;
                                if (!decodeAction((byte) 115, "", 38).intern().equals(str)) {
                                    // One name means video started; the remaining two names mean
                                    // completed and skipped, and other names are ignored.
                                    if (!decodeAction((byte) 120, "", 45).intern().equals(str)) {
                                        if (decodeAction((byte) 76, "", 41).intern().equals(str)) {
                                            sendVideoCompleted();
                                            return;
                                        }
                                        if (decodeAction((byte) 30, "", 56).intern().equals(str)) {
                                            int step3 = sOpCounter + 81;
                                            sOpIndex = step3 % 128;
                                            if (step3 % 2 == 0) {
                                                sendVideoSkipped();
                                                int length = ((Object[]) null).length;
                                                return;
                                            }
                                            sendVideoSkipped();
                                        }
                                        return;
                                    }
                                    sendVideoStarted();
                                    return;
                                }
                            }
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(AdActionReceiver.this);
                            return;
                        }
                        // Click events from the click handler take precedence; a broadcast click
                        // is only sent if none was sent for this display.
                        if (!adClicked) {
                            int step2 = sOpIndex + 1;
                            sOpCounter = step2 % 128;
                            // When the superclass's isUrlEncodedMatch accepts clickUrl, no event
                            // is sent and clickUrl is cleared; otherwise a click is sent with the
                            // stored URL, possibly null, and a table click source.
                            if (!isUrlEncodedMatch(clickUrl)) {
                                sendAdClicked(eventObject, adType, impSource, clickUrl, decodeAction((byte) 72, "", 2).intern());
                                return;
                            }
                            clickUrl = null;
                        }
                    }
                }

                // Decodes an action name using pairwise substitution over the character table.
                private static String decodeAction(byte offsetKey, String actionName, int length) {
                    // Decodes length characters of the input pairwise with sCharTable as the grid,
                    // using offsetKey as the shift for equal pairs and for the last character of
                    // an odd length.
                    Object source = actionName;
                    if (actionName != null) {
                        int step = sOpIndex + 85;
                        sOpCounter = step % 128;
                        source = actionName.toCharArray();
                    }
                    char[] charArr = (char[]) source;
                    char[] cArr = sCharTable;
                    char c = sGridSize;
                    char[] actionNameCharArray = new char[length];
                    // With an odd length the last character is decoded alone by subtracting
                    // offsetKey, and the pairs cover the rest. Example: length 37 decodes 18 pairs
                    // plus index 36.
                    if (length % 2 != 0) {
                        length--;
                        actionNameCharArray[length] = (char) (charArr[length] - offsetKey);
                    }
                    if (length > 1) {
                        int step = sOpIndex + 81;
                        sOpCounter = step % 128;
                        int index = 0;
                        while (index < length) {
                            int step2 = sOpCounter + 107;
                            sOpIndex = step2 % 128;
                            char first;
                            char second;
                            if (step2 % 2 == 0) {
                                first = charArr[index];
                                second = charArr[index / 1];
                            } else {
                                first = charArr[index];
                                second = charArr[index + 1];
                            }
                            // Equal characters cannot be located as two grid cells, so each is
                            // shifted by offsetKey instead.
                            if (first == second) {
                                int step3 = sOpCounter + 115;
                                sOpIndex = step3 % 128;
                                if (step3 % 2 != 0) {
                                    actionNameCharArray[index] = (char) (first - offsetKey);
                                    actionNameCharArray[index + 1] = (char) (second - offsetKey);
                                } else {
                                    actionNameCharArray[index] = (char) (first >>> offsetKey);
                                    actionNameCharArray[index * 1] = (char) (second << offsetKey);
                                }
                            } else {
                                // Each character becomes a quotient and a remainder by the grid
                                // size through ModularIndex; the cases below compare these
                                // coordinates.
                                int row1 = ModularIndex.divide(first, c);
                                int col1 = ModularIndex.remainder(first, c);
                                int row2 = ModularIndex.divide(second, c);
                                int col2 = ModularIndex.remainder(second, c);
                                // Same remainder: both quotients go through wrapIndex and keep
                                // their remainders.
                                if (col1 == col2) {
                                    int wrapped1 = ModularIndex.wrapIndex(row1, c);
                                    int wrapped2 = ModularIndex.wrapIndex(row2, c);
                                    int index1 = ModularIndex.linearIndex(wrapped1, col1, c);
                                    int index2 = ModularIndex.linearIndex(wrapped2, col2, c);
                                    actionNameCharArray[index] = cArr[index1];
                                    actionNameCharArray[index + 1] = cArr[index2];
                                    int step3 = sOpCounter + 29;
                                    sOpIndex = step3 % 128;
                                    if (step3 % 2 == 0) {
                                    }
                                } else if (row1 == row2) {
                                    // Same quotient: both remainders go through wrapIndex and keep
                                    // their quotients.
                                    int step3 = sOpIndex + 51;
                                    sOpCounter = step3 % 128;
                                    int wrapped1 = ModularIndex.wrapIndex(col1, c);
                                    int wrapped2 = ModularIndex.wrapIndex(col2, c);
                                    int index1 = ModularIndex.linearIndex(row1, wrapped1, c);
                                    int index2 = ModularIndex.linearIndex(row2, wrapped2, c);
                                    actionNameCharArray[index] = cArr[index1];
                                    actionNameCharArray[index + 1] = cArr[index2];
                                } else {
                                    // Otherwise the remainders are exchanged, so each output takes
                                    // its own quotient and the other character's remainder.
                                    int index1 = ModularIndex.linearIndex(row1, col2, c);
                                    int index2 = ModularIndex.linearIndex(row2, col1, c);
                                    actionNameCharArray[index] = cArr[index1];
                                    actionNameCharArray[index + 1] = cArr[index2];
                                }
                            }
                            // Advances by whole pairs, which is why an odd length was reduced
                            // first.
                            index += 2;
                            int step3 = sOpCounter + 71;
                            sOpIndex = step3 % 128;
                        }
                    }
                    return new String(actionNameCharArray);
                }
            });
        }
    }

    /**
     * Returns the hashCode inherited from the superclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Accepts a String field whose non-null value starts with a decoded prefix; extractAdData uses
     * it to find ad markup stored in a field.
     */
    private final class AdMarkupChecker implements ObjectFieldChecker {

        private static long seedValue = 390322253511950382L;
        private static int counter = 1;
        private static int cursor = 0;

        @Override
        public final boolean check(ObjectField objectField) {
            // Only fields declared exactly as String qualify; a null value is rejected.
            if (objectField.getField().getType().equals(String.class)) {
                cursor = (counter + 11) % 128;
                if (objectField.getValue() != null) {
                    counter = (cursor + 93) % 128;
                    String value = (String) objectField.getValue();
                    if (value.startsWith(decodeText("").intern())) {
                        cursor = (counter + 19) % 128;
                        counter = (cursor + 7) % 128;
                        return true;
                    }
                }
            }

            return false;
        }

        // The first four shuffled characters act as the key for the remaining ones.
        private static String decodeText(String encodedText) {
            char[] s = null;
            if (encodedText != null) {
                int next = cursor + 51;
                counter = next % 128;
                if (next % 2 == 0) {
                    s = encodedText.toCharArray();
                    int unused = 73 / 0;
                } else {
                    s = encodedText.toCharArray();
                }
            }
            // Characters are reordered with seedValue before the XOR step.
            char[] encryptedChars = CharShuffler.shuffleChars(seedValue, s);

            // Example: at i = 5 the key is character 1 and the multiplier is 1 × seedValue; at i =
            // 4 only character 0 is XORed in.
            for (int i = 4; i < encryptedChars.length; i++) {
                encryptedChars[i] = (char) (encryptedChars[i] ^ encryptedChars[i % 4] ^ ((i - 4) * seedValue));
            }
            // The four key characters are dropped from the result.
            String finalText = new String(encryptedChars, 4, encryptedChars.length - 4);

            int next = counter + 117;
            cursor = next % 128;
            if (next % 2 == 0) {
                return finalText;
            }
            int length = ((Object[]) null).length;
            return finalText;
        }

    }

    /**
     * Accepts a String field whose non-null value contains one decoded marker or starts with one
     * of two decoded prefixes; extractAdData uses it to find the click URL.
     */
    private final class ClickUrlChecker implements ObjectFieldChecker {
        private static char gridSize = 0x05;
        private static int counter = 1;
        private static int cursor = 0;
        private static char[] charArray = {};

        @Override
        public final boolean check(final ObjectField objectField) {
            checkValue: {
                // Type must be exactly String; the value is read only after that check.
                if (objectField.getField().getType().equals(String.class)) {
                    int next = cursor + 35;
                    counter = next % 128;
                    if (next % 2 == 0) {
                        Object rawValue = objectField.getValue();
                        int unused = 15 / 0;
                        if (rawValue == null) {
                            break checkValue;
                        }
                    } else if (objectField.getValue() == null) {
                        break checkValue;
                    }
                    counter = (cursor + 47) % 128;
                    final String s = (String) objectField.getValue();
                    // The contains check comes first, then the two prefix checks.
                    if (s.contains(unscrambleText(0x05, "", (byte) 93).intern())
                            || s.startsWith(unscrambleText(0x0D, "", (byte) 16).intern())) {
                        return true;
                    }
                    cursor = (counter + 21) % 128;
                    if (s.startsWith(unscrambleText(0x11, "", (byte) 22).intern())) {
                        return true;
                    }
                }
            }
            int next = cursor + 73;
            counter = next % 128;
            if (next % 2 == 0) {
                ((ClickUrlChecker) null).superHashCode();
            }
            return false;
        }

        // Decodes character pairs through a grid lookup, similar to a Playfair cipher.
        private static String unscrambleText(int n, final String s, final byte b) {
            // Decodes n characters with charArray as the grid and b as the shift, in the same
            // pairwise way as AdActionReceiver.decodeAction.
            cursor = (counter + 117) % 128;
            final char[] array = (s != null) ? s.toCharArray() : null;
            final char[] charArray = ClickUrlChecker.charArray;
            final char gridSize = ClickUrlChecker.gridSize;
            final char[] array2 = new char[n];
            // Odd n: the last character is shifted by b alone, and n is reduced so the loop
            // handles only full pairs.
            if (n % 2 != 0) {
                n--;
                array2[n] = (char) (array[n] - b);
            }
            if (n > 1) {
                counter = (cursor + 97) % 128;
                for (int i = 0; i < n; i += 2) {
                    int next = cursor + 75;
                    counter = next % 128;
                    char first;
                    char second;
                    samePair: {
                        if (next % 2 != 0) {
                            first = array[i];
                            second = array[i + 1];
                            if (first == second) {
                                break samePair;
                            }
                        } else {
                            first = array[i];
                            second = array[i / 0];
                            if (first == second) {
                                break samePair;
                            }
                        }
                        final int divide = ModularIndex.divide(first, gridSize);
                        final int remainder = ModularIndex.remainder(first, gridSize);
                        final int divide2 = ModularIndex.divide(second, gridSize);
                        final int remainder2 = ModularIndex.remainder(second, gridSize);
                        // Different remainders and different quotients: each output keeps its
                        // quotient and takes the other character's remainder.
                        if (remainder != remainder2) {
                            if (divide != divide2) {
                                final int linearIndex5 = ModularIndex.linearIndex(divide, remainder2, gridSize);
                                final int linearIndex6 = ModularIndex.linearIndex(divide2, remainder, gridSize);
                                array2[i] = charArray[linearIndex5];
                                array2[i + 1] = charArray[linearIndex6];
                                continue;
                            }
                            // Same quotient: both remainders are wrapped with wrapIndex.
                            final int wrapIndex3 = ModularIndex.wrapIndex(remainder, gridSize);
                            final int wrapIndex4 = ModularIndex.wrapIndex(remainder2, gridSize);
                            final int linearIndex3 = ModularIndex.linearIndex(divide, wrapIndex3, gridSize);
                            final int linearIndex4 = ModularIndex.linearIndex(divide2, wrapIndex4, gridSize);
                            array2[i] = charArray[linearIndex3];
                            array2[i + 1] = charArray[linearIndex4];
                            continue;
                        }
                        // Same remainder: both quotients are wrapped with wrapIndex.
                        cursor = (counter + 33) % 128;
                        final int wrapIndex = ModularIndex.wrapIndex(divide, gridSize);
                        final int wrapIndex2 = ModularIndex.wrapIndex(divide2, gridSize);
                        final int linearIndex = ModularIndex.linearIndex(wrapIndex, remainder, gridSize);
                        final int linearIndex2 = ModularIndex.linearIndex(wrapIndex2, remainder2, gridSize);
                        array2[i] = charArray[linearIndex];
                        array2[i + 1] = charArray[linearIndex2];
                        continue;
                    }
                    // Reached only for equal pairs, which are shifted by b instead of looked up.
                    array2[i] = (char) (first - b);
                    array2[i + 1] = (char) (second - b);
                }
            }
            return new String(array2);
        }

        /**
         * Returns the hashCode inherited from Object.
         */
        private int superHashCode() {
            return super.hashCode();
        }
    }
}
