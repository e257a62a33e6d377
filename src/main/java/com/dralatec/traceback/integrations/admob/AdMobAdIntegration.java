/*
 * Watches AdMob full-screen ads shown in the AdMob ad activity and turns what it finds into
 * analytics events. setupListeners registers an activity listener described by buildAdInfo, and
 * register installs handlers for the displayed, displayed-extra, clicked and closed integration
 * events. The displayed handler decides between rewarded video and interstitial, reads the ad unit
 * id and extras data from the activity intent and by reflective field scanning of the WebView,
 * then sends a displayed event and, when present, an extra-impression event. adType, adUnitId,
 * extrasData and extraData are shared state: the displayed handler fills them, the later handlers
 * and the rewarded listener wrapper read them, and the closed handler clears them.
 */
package com.dralatec.traceback.integrations.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad integration for AdMob
 */
final class AdMobAdIntegration extends AdIntegrationBase
{

    /**
     * Describe the ad currently on screen; they are set when a display is handled and set back to
     * null when a close is handled, so a close arriving with adType null is ignored.
     */
    Advertising.AdType adType;
    String adUnitId;

    /**
     * Copy of userInfo taken before the ad type name is added to it; skipped, started, completed
     * and rewarded events are built from copies of it.
     */
    private JSONObject baseEventData;
    /**
     * Built from the intent extras or from scanned field values; extraData is a copy of the extra
     * object found inside it and is merged into close and completion data.
     */
    private JSONObject extrasData;
    JSONObject extraData;

    /**
     * Set to true when an extra-impression event is sent for the current ad, and reset on each new
     * display.
     */
    boolean extraShown;
    /**
     * Cleared on each display and set by onRewarded; the close handler sends a skipped event for a
     * rewarded video while this is still false.
     */
    private boolean rewarded;

    AdMobAdIntegration(IntegrationAgent agent)
    {
        super(agent);
    }

    /*
     * Registers the activity listener for the AdMob ad activity.
     */
    @Override
    public final void setupListeners()
    {
        getAgent().setupActivityListener(buildAdInfo());
    }

    /*
     * Removes the activity listener for the AdMob ad activity.
     */
    @Override
    public final void destroy()
    {
        getAgent().removeActivityListener(buildAdInfo());
    }

    /**
     * Hash of the last WebView handled; a display event for a view with the same hash is dropped,
     * so one ad view yields one displayed event.
     */
    private int lastViewHash = 0;

    /*
     * Registers the handlers for the displayed, extra, clicked and closed events of this integration.
     */
    @Override
    public final void register()
    {
        // All four handlers are keyed by their event name plus the same two-part suffix.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decode(1, '\u9f71', 0).intern() + decode(17, '\uc623', 1).intern(), new LocalEvent()
        {
            @Override
            public void onEvent(JSONObject userInfo, Object... args)
            {
                WebView view = (WebView) getParam(0, args);
                Activity activity = (Activity) getParam(1, args);
                if (view == null || view.hashCode() == lastViewHash) return;
                // skip when the reward object already holds an intent with an action
                ObjectField rewardObject = getAgent().getObjectField(extractRewardValue(activity), new AdMobRewardedVideoDummyIntent(), new AdMobRewardedVideoDummyIntent.AdMobRewardedVideoDummyIntentFactory(), adUnitPattern(), 3);
                if (!(rewardObject != null && rewardObject.getValue() != null && ((Intent) rewardObject.getValue()).getAction() != null)) {
                    // The hash is recorded only after the reward-intent check passes, so a skipped
                    // event does not block a later event for the same view.
                    lastViewHash = view.hashCode();
                    ObjectField identifierField = getAgent().getObjectField(activity, new AdMobDummyView(), new AdMobDummyView.AdMobDummyViewFactory(), adUnitPattern(), 5);
                    String adTypeName = identifierField != null ? (String) identifierField.getValue() : null;
                    // The match is case-insensitive; any other name, including null when no
                    // identifier field is found, makes the ad an interstitial.
                    adType = adTypeName != null && adTypeName.equalsIgnoreCase(decode(9, '\u34f8', 157).intern()) ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.INTERSTITIAL;

                    if (adType == Advertising.AdType.REWARDED_VIDEO)
                    {
                        // For a rewarded video, on the main thread, the activity is finished and
                        // started again with its own intent, only when that intent has extras; a
                        // failure is reported as an integration error, not thrown.
                        postOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (activity != null && 
                                	activity.getIntent() != null && 
                                	activity.getIntent().getExtras() != null) 
                                {
                                    try {
                                        activity.finish();
                                        activity.startActivity(activity.getIntent());
                                    }
                                    catch (Exception e) {
                                        getAgent().sendErrorForIntegration(decode(32, '\0', 81).intern(), "can't restart reward activity", decode(5, '\0', 205).intern(), e);
                                    }
                                }
                            }
                        });
                    }

                    // Per-ad state is reset before collection, so values from the previous ad
                    // cannot leak in; adUnitId must be null for scanFields to accept a new string.
                    rewarded = false;
                    extraShown = false;
                    adUnitId = null;
                    baseEventData = getAgent().copyJSONObject(userInfo, true);

                    try {
                        // Added after baseEventData was copied, so the type name appears only in
                        // events built from userInfo; with org.json, a null name removes the key
                        // instead.
                        userInfo.put(decode(12, '\u38cc', 145).intern(), adTypeName);
                    }
                    catch (JSONException e) {
                    }

                    Bundle bundle = activity.getIntent().getExtras();

                    try {
                        // The same key is read twice, first to get a nested Bundle from the extras
                        // and then a value inside it; a missing entry or a non-Bundle value lands
                        // in the catch and is reported.
                        Object object = bundle.get(decode(56, '\0', 241).intern());
                        object = ((Bundle) object).get(decode(56, '\0', 241).intern());
                        captureAdUnitId(object);
                        extrasData = buildExtrasData(object);
                    } catch (Exception e) {
                        getAgent().sendErrorForIntegration(decode(32, '\0', 81).intern(), decode(39, '\udde8', 297).intern() + e.getLocalizedMessage(), decode(5, '\0', 205).intern(), e);
                    }

                    captureAdUnitId(view);

                    //Shallow scan first, then a full scan if anything is still missing
                    scanFields(view, 2, new HashSet<Object>());

                    // Starting at depth 2 with a cut-off at 7 scans levels 2 to 6, five levels;
                    // the retry from 0 scans seven levels, with a fresh visited set so objects
                    // seen in the first pass are walked again.
                    if (adUnitId == null  || adType == null || extrasData == null)
                    {
                        scanFields(view, 0, new HashSet<Object>());
                    }

                    sendEvent(EVENT_AD_DISPLAYED, buildEventData(getAgent().copyJSONObject(userInfo), adType, adUnitId, extrasData));

                    //look for extra data in final event data and fire event.
                    if (extrasData != null)
                    {
                        JSONObject extraObject = extractExtraObject(extrasData);
                        if (extraObject != null)
                        {
                            extraShown = true;
                            extraData = getAgent().copyJSONObject(extraObject);
                            getAgent().copyJSONEntries(extraObject, extrasData);

                            sendEvent(EVENT_IMP_EXTRA, buildEventData(getAgent().copyJSONObject(userInfo), adType, adUnitId, extraObject));
                        }
                    }
                } 
            }
        });

        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA + decode(1, '\u9f71', 0).intern() + decode(17, '\uc623', 1).intern(), new LocalEvent()
        {
            @Override
            public void onEvent(JSONObject userInfo, Object... args)
            {
                // Acts only when userInfo carries a final URL, destination URL or advertiser id;
                // the fields are read when the runnable runs 100 ms later, so a close handled in
                // between leaves them null.
                if (userInfo.has(EVENT_KEY_FINAL_URL) || userInfo.has(EVENT_KEY_DESTINATION_URL) ||
                        userInfo.has(EVENT_KEY_ADVERTISER_ID))
                {
                    getAgent().getConnectorHandler().postDelayed(new CallbackSafeRunnable()
                    {
                        @Override
                        public void safeRun()
                        {
                            sendEvent(EVENT_EXTRA_FINAL_DATA, buildEventData(getAgent().copyJSONObject(userInfo), adType, adUnitId, extraData));
                        };
                    }, 100);
                }
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decode(1, '\u9f71', 0).intern() + decode(17, '\uc623', 1).intern(), new LocalEvent()
        {
            @Override
            public void onEvent(JSONObject userInfo, Object... args)
            {
                // Clicks are handed to the base handler together with the current ad state.
                handleAdClick(userInfo, adType, adUnitId, extrasData, extraData);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decode(1, '\u9f71', 0).intern() + decode(17, '\uc623', 1).intern(), new LocalEvent()
        {
            @Override
            public void onEvent(JSONObject userInfo, Object... args)
            {
                if (adType != null) {
                  // The skipped event is sent before the closed event, for a rewarded video with
                  // no onRewarded since it was displayed.
                  if (adType == Advertising.AdType.REWARDED_VIDEO && !rewarded) {
                    JSONObject skippedEventData = getAgent().copyJSONObject(baseEventData);
                    sendEvent(EVENT_VIDEO_SKIPPED,
                              buildEventData(skippedEventData, adType, adUnitId, extrasData));
                  }

                    // userInfo itself, not a copy, becomes the closed event data, with its
                    // timestamp removed and extraData entries merged in.
                    userInfo.remove(EVENT_KEY_TIMESTAMP);
                    if (extraData != null)
                    {
                        getAgent().copyJSONEntries(userInfo, extraData);
                    }
                    sendEvent(EVENT_AD_CLOSED, buildEventData(userInfo, adType, adUnitId, extrasData));
                    // Clearing the state makes a repeated close a no-op; baseEventData and
                    // rewarded are not touched here and are reset on the next display.
                    adType = null;
                    adUnitId = null;
                    extrasData = null;
                    extraData = null;
                }
            }
        });
    }

    /**
     * Describes the AdMob AdActivity class, the event-key suffix, the WebView script from
     * getWebViewJs, the number 1000 and a true flag; setup and removal both build it this way so
     * removal targets the registered listener.
     */
    private JSONObject buildAdInfo()
    {
        JSONObject adInfo = new JSONObject();
        try
        {
            adInfo.put(decode(14, '\0', 18).intern(), AdActivity.class.getName());
            adInfo.put(decode(14, '\u8dfb', 32).intern(), decode(17, '\uc623', 1).intern());
            adInfo.put(decode(10, '\u63de', 46).intern(), getWebViewJs());
            adInfo.put(decode(9, '\u4c59', 56).intern(), 1000);
            adInfo.put(decode(16, '\uaf5e', 65).intern(), true);
        }
        catch (JSONException e)
        {
            // A failed put is only logged, and the partly filled object is still returned.
            LogUtils.LogError(decode(32, '\0', 81).intern(), decode(29, '\u971b', 113).intern()+e+decode(3, '\0', 142).intern()+e.getLocalizedMessage());
        }
        return adInfo;
    }

    /**
     * Returns the value under the first key of the first nested Bundle in the intent extras, in
     * keySet iteration order; an empty nested Bundle makes toArray()[0] throw, which is reported,
     * and null is returned.
     */
    private Object extractRewardValue(Activity activity) {
        try {
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle == null)
                return null;

            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                if (object instanceof Bundle) {
                    Bundle tmpBundle = bundle.getBundle(key);
                    String fetchedKey = (String) tmpBundle.keySet().toArray()[0];
                    return tmpBundle.get(fetchedKey);
                }
            }
            return null;
        }
        catch (Exception e) {
            getAgent().sendErrorForIntegration(decode(32, '\0', 81).intern(), decode(39, '\0', 166).intern(), decode(5, '\0', 205).intern(), e);
        }
        return null;
    }

    /**
     * Walks an object graph by reflection, filling extrasData from the first field value that
     * buildExtrasData turns into non-null data and adUnitId from the first String field that
     * passes isAdUnitId; nulls, Activities and already visited objects are skipped, and depth 7
     * ends the walk.
     */
    private void scanFields(Object view, int depth, Set<Object> sentObjects)
    {
        if (depth == 7 || view == null ||
                sentObjects.contains(view) || view instanceof Activity)
        {
            return;
        }

        sentObjects.add(view);

        Field[] fields = getAgent().getFields(view, true);

        for (Field field : fields)
        {
            try
            {
                field.setAccessible(true);
                Object object = field.get(view);

                // Every field value is offered, strings included, until extrasData is set.
                if (extrasData == null) {
                    extrasData = buildExtrasData(object);
                }

                boolean isString = field.getType().equals(String.class);

                if (!isString)
                {

                    // Recursion follows the referent of a WeakReference, or a value whose class
                    // name starts with one of two prefixes; a null value fails both tests and is
                    // skipped.
                    if (field.get(view) instanceof WeakReference && ((WeakReference<?>)field.get(view)).get() != null)
                    {
                        scanFields(((WeakReference<?>)field.get(view)).get(), depth + 1, sentObjects);
                    }
                    else if (field.get(view) instanceof Object && (
                            field.get(view).getClass().getName().startsWith(decode(11, '\0', 336).intern()) ||
                                    field.get(view).getClass().getName().startsWith(decode(5, '\ubb8e', 347).intern())
                    ))
                    {
                        scanFields(field.get(view), depth + 1, sentObjects);
                    }
                }
                //Use only direct strings for the advertiser and ad unit id
                else if (adUnitId == null)
                {
                    // Only String fields of the scanned object are taken; the first that matches
                    // wins.
                    String possibleAdUnitId = (String) field.get(view);
                    if (possibleAdUnitId != null && isAdUnitId(possibleAdUnitId))
                    {
                        adUnitId = possibleAdUnitId;
                    }
                }

                // This check also runs after each recursive call, so once both values are set,
                // every enclosing level breaks out too.
                if (adUnitId != null && extrasData != null)
                {
                    break;
                }
            }
            catch (IllegalAccessException e)
            {
                // An inaccessible field is reported and the loop moves on to the next field.
                getAgent().sendErrorForIntegration(decode(32, '\0', 81).intern(), decode(25, '\u304c', 352).intern(), decode(5, '\0', 205).intern(), e);
            }
        }
    }

    /**
     * Builds length chars from keyTable starting at offset, each XORed with i times keyMultiplier
     * and with key, keeping the low 16 bits; for i = 0 the product is 0, so the first char is just
     * keyTable[offset] ^ key.
     */
    private static String decode(int length, char key, int offset)
    {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            chars[i] = (char) (keyTable[offset + i] ^ i * keyMultiplier ^ key);
        }
        return new String(chars);
    }

    /**
     * Forwards every callback to the delegate when it is non-null; the started and rewarded
     * callbacks first hand tracking work to onCallbackReceived.
     */
    final class RewardedVideoListenerWrapper implements RewardedVideoAdListener {
        private RewardedVideoAdListener delegate;

        RewardedVideoListenerWrapper(RewardedVideoAdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if(delegate != null) delegate.onRewardedVideoAdLoaded();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if(delegate != null) delegate.onRewardedVideoAdOpened();
        }

        @Override
        public void onRewardedVideoStarted() {
            onCallbackReceived(new CallbackSafeRunnable() {

                @Override
                public void safeRun() {
                    // Built from baseEventData, so the started event lacks the ad type name that
                    // was added to userInfo.
                    JSONObject videoStartedData = getAgent().copyJSONObject(baseEventData);
                    sendEvent(EVENT_VIDEO_STARTED, buildEventData(videoStartedData, adType, adUnitId, extrasData));
                }
            });
            if(delegate != null) delegate.onRewardedVideoStarted();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if(delegate != null) delegate.onRewardedVideoAdClosed();
        }

        @Override
        public void onRewarded(final RewardItem rewardItem) {
            onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public void safeRun() {

                    // Setting this stops the close handler from also reporting the video as
                    // skipped.
                    rewarded = true;

                    JSONObject completedEventData = getAgent().copyJSONObject(baseEventData);
                    if (extraData != null) {
                        getAgent().copyJSONEntries(completedEventData, extraData);
                    }
                    sendEvent(EVENT_VIDEO_COMPLETED,
                            buildEventData(completedEventData, adType, adUnitId, extrasData));

                    JSONObject rewardedData = getAgent().copyJSONObject(baseEventData);
                    try {
                        // Reward amount and type are added; a JSON failure is logged and the
                        // rewarded event is still sent.
                        rewardedData.put(EVENT_KEY_REWARD, rewardItem.getAmount());
                        rewardedData.put(EVENT_KEY_REWARD_TYPE, rewardItem.getType());
                    } catch (JSONException e) {
                        LogUtils.LogError(decode(32, '\0', 81).intern(), decode(31, '\0', 210).intern(), e);
                    }
                    sendEvent(EVENT_AD_REWARDED, buildEventData(rewardedData, adType, adUnitId, extrasData));
                }
            });

            // The delegate gets the reward after the tracking runnable is handed off, whether or
            // not it has run yet.
            if(this.delegate != null) {
                this.delegate.onRewarded(rewardItem);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if(delegate != null) delegate.onRewardedVideoAdLeftApplication();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if(delegate != null) delegate.onRewardedVideoAdFailedToLoad(errorCode);
        }

        @Override
        public void onRewardedVideoCompleted() {
            if(delegate != null) delegate.onRewardedVideoCompleted();
        }
    }

    /**
     * Used only by decode, as the multiplier and source table for every string it builds.
     */
    private static long keyMultiplier = 811413788624607764L;
    private static char[] keyTable = new char[] {};
}
