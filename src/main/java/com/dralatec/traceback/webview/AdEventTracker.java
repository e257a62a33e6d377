/*
 * Turns ad lifecycle events received through ReflectionUtils registrations into outgoing events
 * for an EventSender, enriching each JSON payload on the way. init must run before any event
 * arrives, because it stores the PackageInfoHelper and EventSender and registers one callback per
 * event key. Every callback is an EventCallback, so its body runs on a private worker
 * HandlerThread, and the per-ad maps, the displayed-ad set and the start and last-close timestamps
 * are touched from that one thread. Display, click, close and impression handlers keep per-ad
 * counters keyed by the unique ad id and add elapsed time for ad types other than banner, native,
 * native HTML and external. They also attach an advertiser id and may save a pending record
 * against a package that is not installed.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventTracker {
    /**
     * Multiplier mixed into each character decoded by decodeString, scaled by the character's
     * index.
     */
    private static long cipherKey = -4979147735041845261L;
    /**
     * Character source that decodeString reads at given offsets; it is filled once in the static
     * initializer.
     */
    private static char[] charTable;
    private PackageInfoHelper adStore;
    private EventSender eventSender;
    /**
     * Clicks per unique ad id; every tracked display resets it to 0, and each click that is not an
     * overwrite increments it.
     */
    private Map<String, Integer> clickCounts;
    /**
     * Counter per unique ad id, reset to 0 by displays of the resetting ad types and bumped by two
     * of the handlers; values above 1 are written into events by putImpressionCount.
     */
    private Map<String, Integer> impressionCounts;
    /**
     * Per-ad mark: set FALSE by a resetting display and TRUE by the text77 handler. The text79
     * handler reads it so that an ad already counted by text77 is not counted again.
     */
    private Map<String, Boolean> clickedAds;
    /**
     * Reference point for elapsed-time fields, moved by construction, by the text64 event and by
     * displays of the resetting ad types.
     */
    private long startTime;
    /**
     * Timestamp of the latest close, used to skip a fresh display record when another close
     * arrives within 2000 ms of it.
     */
    private long lastClosedTime;
    /**
     * Unique ad ids currently shown; trackDisplay adds them and the close handler removes them.
     */
    private Set<String> displayedAds;
    private Handler mainHandler;
    /**
     * Single background looper on which every EventCallback body runs, which serializes access to
     * the maps and timestamps above.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * May be null; it is notified on displays that carry no text41 key and on every close.
     */
    private AdListener adListener;

    static {
        try {
            char[] table = new char[761];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 761);
            charTable = table;
        } catch (Throwable e) {
            // Any failure while filling the table is rethrown unchecked from the static
            // initializer, so the class fails to load.
            throw sneakyThrow(e);
        }
    }

    public AdEventTracker() {
        // The construction time stays the elapsed-time reference until a resetting display or the
        // text64 event moves it.
        startTime = System.currentTimeMillis();
        lastClosedTime = 0L;
        displayedAds = new HashSet<>();
        clickCounts = new HashMap<>();
        impressionCounts = new HashMap<>();
        clickedAds = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread(decodeString(22, '\0', 0).intern());
        // The thread must be started first: HandlerThread.getLooper returns null for a thread that
        // is not alive, and the Handler below could not be built.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Last step for every outgoing event, called from the callbacks and from DelayedSendTask. It
     * requires eventSender, so init must have run first.
     */
    final void sendEvent(String eventType, JSONObject data) {
        // An absent id and an empty id both read as empty, so in either case no empty id is sent;
        // a non-empty id is kept.
        if (data.optString(StringTable2.text40, "").equals("")) {
            data.remove(StringTable2.text40);
        }
        data.optBoolean(StringTable2.text43, false);
        // The text43 flag is stripped from every outgoing payload whatever its value.
        data.remove(StringTable2.text43);
        eventSender.postEvent(eventType, data);
    }

    /**
     * Replaces any earlier helper and sender. The event callbacks reach both of them only through
     * this instance.
     */
    public final void init(Context context, PackageInfoHelper storeHelper, EventSender eventDispatcher) {
        adStore = storeHelper;
        eventSender = eventDispatcher;
        // The anonymous callbacks reach the tracker's private state through this reference.
        final AdEventTracker self = this;
        ReflectionUtils.register(context, StringTable2.text64, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                // Only resets the elapsed-time reference to now; nothing is sent.
                self.startTime = System.currentTimeMillis();
            }
        });
        ReflectionUtils.register(context, StringTable2.text65, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                self.trackDisplay(data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text66, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                self.sendEvent(decodeString(19, '\0', 38).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text67, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                // Elapsed time is computed before text44 is pushed forward, so it uses the
                // unshifted timestamp.
                self.putElapsedTime(data);
                fillAdvertiserId(data);
                try {
                    if (data.has(StringTable2.text44)) {
                        // Example: a text44 of 1000 becomes 1005; the field is left out when it is
                        // absent.
                        data.put(StringTable2.text44, data.optLong(StringTable2.text44) + 5L);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\0', 57).intern(), decodeString(23, '\uaa64', 85).intern(), e);
                }
                // new Handler() binds to the current looper, which is the worker's because this
                // body runs there; DelayedSendTask then sends the payload 5 ms later.
                new Handler().postDelayed(new DelayedSendTask(self, data), 5L);
            }
        });
        ReflectionUtils.register(context, StringTable2.text75, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                self.sendEvent(decodeString(11, '\ue12d', 108).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text76, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                self.putElapsedTime(data);
                self.sendEvent(decodeString(11, '\0', 119).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text68, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                // The copy keeps the event as it arrived, so a display recorded below carries none
                // of the enrichment that follows.
                JSONObject orig = JsonUtils.copy(data);
                String adUniqueId = data.optString(StringTable2.text40, "");
                boolean isOverwrite = data.optBoolean(StringTable2.text47);
                // Overwrite clicks are not counted. Example: three ordinary clicks after a display
                // leave the count at 3.
                if (!isOverwrite) {
                    Integer count = self.clickCounts.get(adUniqueId);
                    self.clickCounts.put(adUniqueId, (count == null ? 0 : count) + 1);
                }
                fillAdvertiserId(data);
                // May flag the event as installed or save a pending record for a package that is
                // not installed.
                self.prepareAdData(data);
                // Set only for ad types other than banner, native, native HTML and external
                boolean isInternalAd = false;
                try {
                    // getInt throws when the type key is missing. The elapsed-time and click-count
                    // steps are then skipped, and isInternalAd stays false.
                    Advertising.AdType adType = Advertising.AdType.fromInt(data.getInt(StringTable2.text38));
                    isInternalAd = adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL;
                    if (!data.has(StringTable2.text28) && isInternalAd) {
                        // Example: a text44 of 15000 with startTime 12000 gives 3000; without
                        // text44 the current time is used.
                        data.put(StringTable2.text28, data.optLong(StringTable2.text44, System.currentTimeMillis()) - self.startTime);
                    }
                    // The get cannot return null here because the increment above stored a value;
                    // a count of 1 is not attached, only repeated clicks are.
                    if (!isOverwrite && self.clickCounts.get(adUniqueId).intValue() > 1) {
                        data.put(decodeString(8, '\u5bd7', 191).intern(), self.clickCounts.get(adUniqueId));
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\0', 57).intern(), decodeString(49, '\0', 199).intern());
                }
                // A click on a flagged ad that was never displayed records the display first,
                // using the unenriched copy.
                if (data.optBoolean(StringTable2.text43) && isInternalAd) {
                    if (!self.displayedAds.contains(adUniqueId)) {
                        self.trackDisplay(orig);
                    }
                }
                // Overwrite clicks are sent under the same event name that the text73 handler
                // uses.
                String eventName = isOverwrite
                        ? decodeString(11, '\u1258', 180).intern()
                        : decodeString(10, '\u4025', 248).intern();
                self.sendEvent(eventName, data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text69, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                // Removes the same key that prepareAdData writes as the expiry of a saved record.
                data.remove(decodeString(9, '\ubb1f', 258).intern());
                self.sendEvent(decodeString(13, '\0', 267).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text70, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                try {
                    // Same elapsed-time rule as putElapsedTime, written inline; a missing type key
                    // is logged and the event is still sent.
                    Advertising.AdType adType = Advertising.AdType.fromInt(data.getInt(StringTable2.text38));
                    boolean isInternalAd = adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL;
                    if (!data.has(StringTable2.text28) && isInternalAd) {
                        data.put(StringTable2.text28, data.optLong(StringTable2.text44, System.currentTimeMillis()) - self.startTime);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\0', 57).intern(), decodeString(51, '\0', 280).intern());
                }
                self.sendEvent(decodeString(12, '\ufd42', 331).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text71, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(data.getInt(StringTable2.text38));
                    boolean isInternalAd = adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL;
                    if (!data.has(StringTable2.text28) && isInternalAd) {
                        data.put(StringTable2.text28, data.optLong(StringTable2.text44, System.currentTimeMillis()) - self.startTime);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\0', 57).intern(), decodeString(50, '\0', 343).intern());
                }
                self.sendEvent(decodeString(11, '\u60e1', 393).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text72, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(data.getInt(StringTable2.text38));
                    boolean isInternalAd = adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL;
                    if (!data.has(StringTable2.text28) && isInternalAd) {
                        data.put(StringTable2.text28, data.optLong(StringTable2.text44, System.currentTimeMillis()) - self.startTime);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\0', 57).intern(), decodeString(48, '\0', 404).intern());
                }
                self.sendEvent(decodeString(9, '\0', 452).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text73, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject data) {
                // prepareAdData runs before the elapsed time is added, so any record it saves
                // lacks an elapsed field added here.
                self.prepareAdData(data);
                try {
                    Advertising.AdType adType = Advertising.AdType.fromInt(data.getInt(StringTable2.text38));
                    boolean isInternalAd = adType != Advertising.AdType.BANNER
                            && adType != Advertising.AdType.NATIVE
                            && adType != Advertising.AdType.NATIVE_HTML
                            && adType != Advertising.AdType.EXTERNAL;
                    if (!data.has(StringTable2.text28) && isInternalAd) {
                        data.put(StringTable2.text28, data.optLong(StringTable2.text44, System.currentTimeMillis()) - self.startTime);
                    }
                } catch (JSONException e) {
                    LogUtils.LogError(decodeString(28, '\0', 57).intern(), decodeString(50, '\0', 130).intern());
                }
                self.sendEvent(decodeString(11, '\u1258', 180).intern(), data);
            }
        });
        ReflectionUtils.register(context, StringTable2.text74, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                String adUniqueId = event.optString(StringTable2.text40, "");
                // Only flagged ads that are not already shown qualify for a display record before
                // the close.
                if (event.optBoolean(StringTable2.text43) && !self.displayedAds.contains(adUniqueId)) {
                    // Records the display first unless the last close was within two seconds
                    if (event.optLong(StringTable2.text44, System.currentTimeMillis()) - self.lastClosedTime > 2000L) {
                        self.trackDisplay(JsonUtils.copy(event));
                    }
                }
                self.putElapsedTime(event);
                fillAdvertiserId(event);
                // The listener hears of the close before the event is sent.
                if (self.adListener != null) {
                    self.adListener.adClosed(
                            event.optString(StringTable2.text22),
                            Advertising.AdType.fromInt(event.optInt(StringTable2.text38)));
                }
                self.sendEvent(decodeString(9, '\ue432', 617).intern(), event);
                // Removing the id lets a later display of the same ad be tracked again.
                // lastClosedTime uses the same timestamp as the 2000 ms check.
                self.displayedAds.remove(adUniqueId);
                self.lastClosedTime = event.optLong(StringTable2.text44, System.currentTimeMillis());
            }
        });
        ReflectionUtils.register(context, StringTable2.text77, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                String adUniqueId = event.optString(StringTable2.text40, "");
                // Marks the ad and bumps its counter. Example: after a resetting display the count
                // goes from 0 to 1, so only a second such event, at 2, attaches the count.
                self.clickedAds.put(adUniqueId, Boolean.TRUE);
                Integer previous = self.impressionCounts.get(adUniqueId);
                self.impressionCounts.put(adUniqueId, (previous != null ? previous : 0) + 1);
                Integer current = self.impressionCounts.get(adUniqueId);
                int count = current != null ? current : 0;
                if (count > 1) {
                    self.putImpressionCount(event);
                }
                self.putElapsedTime(event);
                self.sendEvent(decodeString(13, '\0', 626).intern(), event);
            }
        });
        ReflectionUtils.register(context, StringTable2.text78, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                String adUniqueId = event.optString(StringTable2.text40, "");
                // Reads the counter without changing it, so this event attaches a count only after
                // others have raised it past 1.
                Integer current = self.impressionCounts.get(adUniqueId);
                int existingCount = (current != null) ? current : 0;
                if (existingCount > 1) {
                    self.putImpressionCount(event);
                }
                self.putElapsedTime(event);
                self.sendEvent(decodeString(13, '\0', 639).intern(), event);
            }
        });
        ReflectionUtils.register(context, StringTable2.text79, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                String adUniqueId = event.optString(StringTable2.text40, "");
                // Counts when the ad has no mark or was reset to FALSE by a display; an ad marked
                // TRUE by text77 is not counted again.
                if (self.clickedAds.get(adUniqueId) != null) {
                    if (!self.clickedAds.get(adUniqueId).booleanValue()) {
                        Integer previous = self.impressionCounts.get(adUniqueId);
                        self.impressionCounts.put(adUniqueId, (previous != null ? previous : 0) + 1);
                    }
                } else {
                    Integer previous = self.impressionCounts.get(adUniqueId);
                    self.impressionCounts.put(adUniqueId, (previous != null ? previous : 0) + 1);
                }
                Integer current = self.impressionCounts.get(adUniqueId);
                if ((current != null ? current : 0) > 1) {
                    self.putImpressionCount(event);
                }
                self.putElapsedTime(event);
                fillAdvertiserId(event);
                self.sendEvent(decodeString(15, '\0', 652).intern(), event);
            }
        });
        ReflectionUtils.register(context, StringTable2.text81, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                self.sendEvent(decodeString(13, '\uc026', 667).intern(), event);
            }
        });
        ReflectionUtils.register(context, StringTable2.text82, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                // Lets this event flag an installed package or save a pending record before it is
                // sent.
                self.prepareAdData(event);
                self.sendEvent(decodeString(11, '\0', 680).intern(), event);
            }
        });
        ReflectionUtils.register(context, StringTable2.text83, new EventCallback() {
            @Override
            final void onEventReceived(JSONObject event) {
                self.sendEvent(decodeString(10, '\u6ab8', 691).intern(), event);
            }
        });
    }

    public final void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Records a display. For external ads the id gets a suffix, and a repeated display of an
     * already-shown ad of a resetting type is dropped unless text42 is set. Counters and startTime
     * are reset before the display event is sent.
     */
    private void trackDisplay(JSONObject eventData) {
        String adUniqueId = eventData.optString(StringTable2.text40, "");
        boolean isInternalEvent = eventData.optBoolean(StringTable2.text42);
        // The text42 flag and any elapsed time are removed, so neither is sent with the display.
        eventData.remove(StringTable2.text42);
        eventData.remove(StringTable2.text28);
        int adTypeValue = eventData.optInt(StringTable2.text38);
        if (Advertising.AdType.fromInt(adTypeValue) == Advertising.AdType.EXTERNAL) {
            // The suffix is added before the duplicate check, so external ads are stored and
            // looked up under the suffixed id.
            adUniqueId = adUniqueId + decodeString(4, '\uba75', 22).intern();
            try {
                eventData.put(StringTable2.text40, adUniqueId);
            } catch (JSONException e) {
            }
        }
        Advertising.AdType adType;
        // An ad of another type than banner, native, native HTML or external is not tracked twice
        if (!isInternalEvent && displayedAds.contains(adUniqueId)) {
            adType = Advertising.AdType.fromInt(adTypeValue);
            if (adType != Advertising.AdType.BANNER
                    && adType != Advertising.AdType.NATIVE
                    && adType != Advertising.AdType.NATIVE_HTML
                    && adType != Advertising.AdType.EXTERNAL) {
                return;
            }
        }
        // Click counting restarts at 0 with every tracked display.
        clickCounts.put(adUniqueId, 0);
        adType = Advertising.AdType.fromInt(adTypeValue);
        boolean shouldResetData = (adType != Advertising.AdType.BANNER)
                && (adType != Advertising.AdType.NATIVE)
                && (adType != Advertising.AdType.NATIVE_HTML)
                && (adType != Advertising.AdType.EXTERNAL);
        // Only resetting types move startTime, so their elapsed values measure from their latest
        // display.
        if (shouldResetData) {
            startTime = eventData.optLong(StringTable2.text44, System.currentTimeMillis());
            impressionCounts.put(adUniqueId, 0);
            clickedAds.put(adUniqueId, Boolean.FALSE);
        }
        displayedAds.add(adUniqueId);
        // An event that already has text41 only updates state: the listener is not called and no
        // event is sent.
        if (!eventData.has(StringTable2.text41)) {
            if (adListener != null) {
                adListener.adDisplayed(
                        eventData.optString(StringTable2.text22),
                        Advertising.AdType.fromInt(adTypeValue));
            }
            fillAdvertiserId(eventData);
            sendEvent(decodeString(12, '\ubb70', 26).intern(), eventData);
        }
    }

    /**
     * Takes the package name from text30, from a lookup of text31 when text30 is missing, or from
     * text51 when text52 marks it as a package name. An installed package gets a flag on the
     * event; for one not installed, a stripped copy is saved through adStore.
     */
    private void prepareAdData(JSONObject eventData) {
        if (eventData.has(StringTable2.text31) && !eventData.has(StringTable2.text30)) {
            try {
                eventData.put(
                        StringTable2.text30,
                        ReflectionUtils.lookupPackage(eventData.optString(StringTable2.text31)));
            } catch (JSONException e) {
                LogUtils.LogError(
                        decodeString(28, '\0', 57).intern(),
                        decodeString(35, '\ua0c2', 461).intern() + e.getLocalizedMessage());
            }
        }
        String packageName = eventData.optString(StringTable2.text30);
        // The type check defaults to -1 when text52 is missing, so text51 is used only when text52
        // holds the package-name code.
        if (TextUtils.isEmpty(packageName)
                && eventData.optInt(StringTable2.text52, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
            packageName = eventData.optString(StringTable2.text51);
        }
        if (!TextUtils.isEmpty(packageName)) {
            if (adStore.isPackageInstalled(packageName)) {
                try {
                    eventData.put(decodeString(9, '\u8d47', 496).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(
                            decodeString(28, '\0', 57).intern(),
                            decodeString(38, '\0', 505).intern() + e.getLocalizedMessage());
                }
                // An installed package never gets a saved record.
                return;
            }
            // Not installed yet: keep a record of the ad for the package
            JSONObject savedAdData = JsonUtils.copyStripped(eventData, true);
            // Example: a text44 of 1000 gives 1000 plus PackageInfoHelper.MAX_AGE_MILLIS; both
            // stored times fall back to now when text44 is absent.
            Long expirationTime = savedAdData.optLong(StringTable2.text44, System.currentTimeMillis())
                    + PackageInfoHelper.MAX_AGE_MILLIS;
            try {
                savedAdData.put(decodeString(9, '\ubb1f', 258).intern(), expirationTime);
                savedAdData.put(
                        decodeString(3, '\0', 576).intern(),
                        savedAdData.optLong(StringTable2.text44, System.currentTimeMillis()));
            } catch (JSONException e) {
                LogUtils.LogError(
                        decodeString(28, '\0', 57).intern(),
                        decodeString(38, '\u05cf', 579).intern() + e.getLocalizedMessage());
            }
            // The record is saved even when one of the puts above failed.
            adStore.saveRecord(packageName, savedAdData);
        }
    }

    /**
     * Leaves an existing text51 alone. Otherwise it reads the source id from text33, falling back
     * to text32, and tries the package, second and domain lookups in that order. The first
     * non-empty result is written with its type code to text51 and text52; when all three are
     * empty the event is unchanged.
     */
    private static void fillAdvertiserId(JSONObject eventData) {
        if (!eventData.has(StringTable2.text51)) {
            try {
                String sourceId = eventData.optString(StringTable2.text33);
                if (TextUtils.isEmpty(sourceId)) {
                    sourceId = eventData.optString(StringTable2.text32);
                }
                String packageName = ReflectionUtils.lookupPackage(sourceId);
                if (!TextUtils.isEmpty(packageName)) {
                    eventData.put(StringTable2.text51, packageName);
                    eventData.put(StringTable2.text52, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                    return;
                }
                String amazonId = ReflectionUtils.lookupAmazon(sourceId);
                if (!TextUtils.isEmpty(amazonId)) {
                    eventData.put(StringTable2.text51, amazonId);
                    eventData.put(StringTable2.text52, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    return;
                }
                String domain = ReflectionUtils.lookupDomain(sourceId);
                if (!TextUtils.isEmpty(domain)) {
                    eventData.put(StringTable2.text51, domain);
                    eventData.put(StringTable2.text52, Advertising.AdvertiserIdType.DOMAIN.getValue());
                }
            } catch (JSONException e) {
                LogUtils.LogError(
                        decodeString(28, '\0', 57).intern(),
                        decodeString(33, '\u426e', 543).intern(),
                        e);
            }
        }
    }

    /**
     * Writes the ad's current counter, or 0 when the id has none; the callers attach it only when
     * the count exceeds 1.
     */
    private void putImpressionCount(JSONObject eventData) {
        try {
            String adUniqueId = eventData.optString(StringTable2.text40, "");
            String key = decodeString(7, '\0', 701).intern();
            Integer count = impressionCounts.get(adUniqueId);
            int impressionCount = (count != null) ? count.intValue() : 0;
            eventData.put(key, impressionCount);
        } catch (JSONException e) {
            LogUtils.LogError(
                    decodeString(28, '\0', 57).intern(),
                    decodeString(30, '\u6d21', 708).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Adds elapsed time since startTime only when it is not already present and only for the
     * resetting ad types. A missing type key is logged and nothing is added.
     */
    private void putElapsedTime(JSONObject eventData) {
        if (!eventData.has(StringTable2.text28)) {
            try {
                Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(StringTable2.text38));
                boolean isInternalAd = (adType != Advertising.AdType.BANNER)
                        && (adType != Advertising.AdType.NATIVE)
                        && (adType != Advertising.AdType.NATIVE_HTML)
                        && (adType != Advertising.AdType.EXTERNAL);
                if (isInternalAd) {
                    eventData.put(
                            StringTable2.text28,
                            eventData.optLong(StringTable2.text44, System.currentTimeMillis()) - startTime);
                }
            } catch (JSONException e) {
                LogUtils.LogError(
                        decodeString(28, '\0', 57).intern(),
                        decodeString(13, '\uc19d', 738).intern()
                                + StringTable2.text28
                                + decodeString(10, '\0', 751).intern()
                                + e.getLocalizedMessage());
            }
        }
    }

    // Decodes a string stored in the packed character table.
    private static String decodeString(int length, char mask, int offset) {
        // offset plus length must stay within charTable, or the loop reads past its end.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is the table entry XORed with its index times cipherKey and with the
            // mask, truncated to a char.
            chars[i] = (char) (charTable[offset + i] ^ i * cipherKey ^ mask);
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner, non-static class, so each callback posts to the worker of the tracker that created
     * it.
     */
    abstract class EventCallback extends LocalEvent {
        @Override
        public void onEvent(final JSONObject eventData, Object... args) {
            // Posted bodies run one at a time in posting order, which keeps the tracker's maps
            // consistent as long as they are only touched there; the extra args are ignored.
            workerHandler.post(new SafeRunnable() {
                @Override
                public final void safeRun() {
                    EventCallback.this.onEventReceived(eventData);
                }
            });
        }

        abstract void onEventReceived(JSONObject eventData);
    }
}
