/*
 * Tracks whether the app has visible activities and which one is current, choosing one
 * process-wide implementation on the first getInstance call. On API 14 and up,
 * CallbackActivityTracker registers for lifecycle callbacks and keeps a weak set of started
 * activities. It broadcasts an intent for each lifecycle event through BroadcastRegistry, and a
 * separate one when the started count moves between zero and one. On older APIs,
 * PollingActivityTracker asks ActivityManager for running processes on each foreground query and
 * never reports a current activity. Both share the application context and listener list held by
 * the base class.
 */
package com.dralatec.traceback.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows tracking the visible {@link android.app.Activity Activities}.
 * <p/>
 * On Android API &ge; 14, uses activity lifecycle callbacks and counts the started activities.
 * On earlier API versions, checks the running app processes instead and reports no current activity.
 */
public abstract class ActivityTracker {

    /**
     * Created once by getInstance and never cleared here, so every later call returns the first
     * tracker whatever arguments it passes.
     */
    private static ActivityTracker instance;

    private List<AppBackgroundListener> listeners;
    private Context context;

    /**
     * Whether the last stopped activity was changing configurations.
     */
    boolean changingConfigurations = false;

    /**
     * Not synchronized, so two threads making the first call at once could each build a tracker;
     * the API level check only matters on that first call.
     */
    public static ActivityTracker getInstance(Application application, Activity currentActivity) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= 14) {
                instance = new CallbackActivityTracker(application, currentActivity);
            } else {
                instance = new PollingActivityTracker(application, currentActivity);
                LogUtils.LogDebug(decodeText('\u91be', "", "", 1900679650, "").intern(),
                        decodeText('\0', "", "", 0, "").intern());
            }
        }
        return instance;
    }

    /**
     * The application context comes from the application if given, else from the activity, and
     * stays null if both are null.
     */
    ActivityTracker(Application application, Activity currentActivity) {
        if (application != null) {
            context = application.getApplicationContext();
        } else if (currentActivity != null) {
            context = currentActivity.getApplicationContext();
        }
        listeners = new ArrayList<AppBackgroundListener>();
    }

    public abstract void release();

    public abstract boolean isInForeground();

    public abstract Activity getCurrentActivity();

    protected final Context getContext() {
        return context;
    }

    public final void addListener(AppBackgroundListener listener) {
        listeners.add(listener);
    }

    /**
     * Hands out a copy so callers can iterate while other code adds listeners, without a
     * concurrent modification error.
     */
    protected final List<AppBackgroundListener> getListeners() {
        List<AppBackgroundListener> reg = new ArrayList<AppBackgroundListener>(this.listeners);
        return reg;
    }

    @TargetApi(value = 14)
    static final class CallbackActivityTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Held weakly so the tracker does not keep a finished activity alive; get can return null
         * once the activity is collected.
         */
        private WeakReference<Activity> activityRef;
        /**
         * Used as a set guarded by this; a WeakHashMap entry also vanishes when its activity is
         * collected, so the size can drop without a stop callback.
         */
        private Map<Activity, Boolean> startedActivities = new WeakHashMap<Activity, Boolean>();
        private WeakReference<Application> applicationRef;

        CallbackActivityTracker(Application application, Activity currentActivity) {
            super(application, currentActivity);
            // With no application given, currentActivity must be non-null or this line throws
            // NullPointerException.
            if (application == null) {
                application = currentActivity.getApplication();
            }
            applicationRef = new WeakReference<Application>(application);

            if (currentActivity != null) {
                activityRef = new WeakReference<Activity>(currentActivity);

                DeviceInfo.fillDisplayMetrics(currentActivity);
                synchronized (this) {
                    // Seeds the set with the activity already visible when the tracker is built,
                    // since its onActivityStarted has already passed and would never be seen.
                    startedActivities.put(currentActivity, Boolean.TRUE);
                }
            }

            // Registered last so callbacks only ever see initialized fields; release undoes this.
            application.registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final Activity getCurrentActivity() {
            if (!((activityRef != null))) return null;
            return activityRef.get();
        }

        @Override
        public final synchronized boolean isInForeground() {
            // True while at least one started activity is still in the weak map.
            if (!(!(startedActivities.size() > 0))) return true;
            return false;
        }

        @Override
        public final void release() {
            if (applicationRef == null) return;
            Application application = applicationRef.get();
            // If the application was already collected there is nothing left to unregister.
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
        }

        /**
         * Sends an intent whose action is the event name, carrying JSON with the activity class
         * name, the serialized activity, and the serialized bundle only when one is given; a
         * JSONException logs an error and sends nothing.
         */
        private void notifyActivityEvent(Activity activity, String actionName, Bundle bundle) {
            LogUtils.LogDebug(decodeString(0, '\0', 17).intern(),
                    decodeString(17, '\uee5b', 23).intern() + actionName + decodeString(40, '\u6707', 5).intern() + activity);

            try {
                Intent i = new Intent(actionName);

                i.putExtra(StringTable2.text19, new JSONObject()
                        .put(StringTable2.text21, activity.getClass().getName())
                        .toString());

                // The extra keys are StringTable2.text20 with the index 0 or 1 appended, so the
                // activity and bundle land under different keys.
                i.putExtra((StringTable2.text20 + 0), ReflectionUtils.serialize(activity, actionName));
                if (bundle != null) {
                    i.putExtra((StringTable2.text20 + 1), ReflectionUtils.serialize(bundle, actionName));
                }

                BroadcastRegistry.getInstance(getContext()).sendBroadcast(i);

            } catch (JSONException e) {
                LogUtils.LogError(decodeString(0, '\0', 17).intern(),
                        decodeString(45, '\ufffd', 21).intern() + e.getLocalizedMessage());
                return;
            }

        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // Each resume replaces the current activity, so the most recently resumed one wins.
            this.activityRef = new WeakReference<Activity>(activity);

            DeviceInfo.fillDisplayMetrics(activity);

            notifyActivityEvent(activity, StringTable2.text02, null);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            notifyActivityEvent(activity, StringTable2.text01, null);
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Locks on the class and wakes threads waiting on ActivityTracker.class only when the
            // first current activity is set, so such waiters block until one exists.
            synchronized (ActivityTracker.class) {
                if (!(!((this.activityRef == null)))) {
                    this.activityRef = new WeakReference<Activity>(activity);
                    DeviceInfo.fillDisplayMetrics(activity);
                    ActivityTracker.class.notifyAll();
                }
            }
            notifyActivityEvent(activity, StringTable2.text03, savedInstanceState);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            // Start only fills the current activity when none is set yet; resume is what updates
            // it later.
            if ((this.activityRef != null)) ;
            else {
                this.activityRef = new WeakReference<Activity>(activity);
                DeviceInfo.fillDisplayMetrics(activity);
            }

            synchronized (this) {
                startedActivities.put(activity, Boolean.TRUE);
            }

            notifyActivityEvent(activity, StringTable2.text04, null);

            // One activity class, matched by getLocalClassName, is still counted and broadcast but
            // skips the foreground transition check.
            if ((activity.getLocalClassName()).equals(decodeString(66, '\u33f4', 43).intern())) return;

            synchronized (this) {
                // A size of 1 just after adding means the set was empty, so the app came to the
                // foreground, unless the last stop was a configuration change. For a rotation,
                // stop sets the flag true with size 0, so there is no background broadcast, and
                // the new instance's start sees size 1 with the flag still true, so there is no
                // foreground broadcast either.
                if (startedActivities.size() == 1 && !changingConfigurations) {
                    Intent i = new Intent(StringTable2.text13);
                    BroadcastRegistry.getInstance(getContext()).sendBroadcast(i);
                    for (AppBackgroundListener listener : getListeners()) {}

                    LogUtils.LogDebug(decodeString(0, '\0', 17).intern(), decodeString(109, '\u13ce', 17).intern());
                } else {
                    LogUtils.LogDebug(decodeString(0, '\0', 17).intern(), decodeString(126, '\ua5bb', 16).intern());
                }
            }

        }

        @Override
        public final void onActivityStopped(Activity activity) {
            notifyActivityEvent(activity, StringTable2.text05, null);

            // A size of -1 means no transition check: the activity was never tracked, or it is the
            // excluded class.
            int size = -1;
            // Recorded outside the lock for every stop, and read by the next onActivityStarted to
            // tell a configuration change from a real return.
            changingConfigurations = activity.isChangingConfigurations();
            synchronized (this) {
                if (!startedActivities.containsKey(activity)) {
                    size = -1;
                } else {
                    startedActivities.remove(activity);
                    if ((activity.getLocalClassName().equals(decodeString(66, '\u33f4', 43).intern()))) {
                        size = -1;
                    } else {
                        size = startedActivities.size();
                    }
                }
            }

            if (size >= 0) {
                // The background broadcast and listener calls happen only when the last started
                // activity stops for a reason other than a configuration change.
                if ((size == 0) && (!changingConfigurations)) {
                    Intent i = new Intent(StringTable2.text14);
                    BroadcastRegistry.getInstance(getContext()).sendBroadcast(i);
                    for (AppBackgroundListener listener : getListeners()) {
                        listener.onAppBackground();
                    }

                    LogUtils.LogDebug(decodeString(0, '\0', 17).intern(), decodeString(142, '\u0100', 17).intern());
                    return;
                }
                LogUtils.LogDebug(decodeString(0, '\0', 17).intern(), decodeString(126, '\ua5bb', 16).intern());
            }

        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            notifyActivityEvent(activity, StringTable2.text07, outState);
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            notifyActivityEvent(activity, StringTable2.text06, null);
        }

        private static long decodeSeed = 5577750848122876297L;

        private static char decodeKey[] = {

        };

        // Decodes an obfuscated string from the key table.
        private static String decodeString(int offset, char c, int length) {
            char result[] = new char[length];
            for (int i = 0; i < length; i++) {
                // Each output char XORs c, the low 16 bits of i times decodeSeed, and the table
                // entry at offset + i.
                result[i] = (char) (c ^ (i * decodeSeed) ^ decodeKey[offset + i]);
            }

            return new String(result);
        }

    }

    static final class PollingActivityTracker extends ActivityTracker {
        PollingActivityTracker(Application application, Activity currentActivity) {
            super(application, currentActivity);
        }

        @Override
        public final Activity getCurrentActivity() {
            // Polling has no lifecycle hooks, so no current activity is ever known.
            return null;
        }

        @Override
        public final boolean isInForeground() {
            List<ActivityManager.RunningAppProcessInfo> appProcesses;
            ActivityManager am = ((ActivityManager) getContext().getSystemService(decodeString("").intern()));
            appProcesses = am.getRunningAppProcesses();
            // A null process list from ActivityManager is treated as being in the background.
            if ((appProcesses == null)) return false;

            final String packageName = getContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process with foreground importance whose name equals the package name
                // counts; app processes with other names are ignored.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if ((appProcess.processName.equals(packageName))) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public final void release() {
        }

        private static long decodeSeed = 5106617270639482555L;

        // Decodes an obfuscated string whose first char is the key.
        private static String decodeString(String string) {
            char chars[] = string != null ? string.toCharArray() : null;

            char key = chars[0];

            char keyedChars[] = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                // The first char acts as the key, so the output is one char shorter; each later
                // char is XORed with its index times the key and with the seed.
                keyedChars[i - 1] = (char) ((chars[i]) ^ (i * key) ^ decodeSeed);
            }

            return new String(keyedChars);
        }
    }

    private static long decodeSeed = 1288173088563021273L;

    // Decodes an obfuscated string using the block mixer.
    private static String decodeText(char source, String encoded,
                                     String state, int shift, String counter) {
        char[] counterChars = counter != null ? counter.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;

        // The mixer works on clones, and before the loop source is folded into state slot 0 and
        // shift is added to counter slot 2.
        char[] mixState = stateChars.clone();
        char[] mixCounter = counterChars.clone();

        mixState[0] ^= source;
        mixCounter[2] += shift;

        char decoded[] = new char[encodedChars.length];

        for (int i = 0; i < encodedChars.length; i++) {
            BlockMixer.mixBlock(mixState, mixCounter, i);

            // The mixer is advanced once per index, and state slot (i + 3) % 4 is combined with
            // the char and the seed.
            decoded[i] = (char) ((encodedChars[i]) ^ (mixState[(i + 3) % 4]) ^ decodeSeed);
        }

        return new String(decoded);
    }
}
