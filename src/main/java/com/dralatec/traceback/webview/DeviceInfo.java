/*
 * Collects device, network, battery, memory, location and identifier readings into JSONObjects
 * supplied by callers, with each put method adding its own keys and logging instead of throwing on
 * failure. Identifiers, display metrics, battery data and the country code are held in static
 * fields. Display and battery data are filled by separate calls, fillDisplayMetrics and
 * storeBatteryIntent, and are read later by putDisplayInfo and putBatteryInfo. Keys, permission
 * names and service names are built at run time by decodeString from a static char table, which
 * the static initializer must fill before any of these methods can run.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralatec.traceback.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * Last battery snapshot built by storeBatteryIntent; it stays null until the first intent
     * arrives, and both the writer and putBatteryInfo guard it with the ReflectionUtils class
     * lock.
     */
    private static JSONObject batteryInfo = null;
    /**
     * Created lazily by getDisplayInfo with -1 placeholders for width and height, which
     * fillDisplayMetrics later overwrites in place.
     */
    private static JSONObject displayInfo = null;
    /**
     * Cached for the life of the process; when the setting comes back empty a fixed fallback is
     * stored, so the lookup is not repeated.
     */
    private static String androidId = null;

    /**
     * Null means no lookup has been tried yet; an empty string means a lookup ran and produced
     * nothing, so later calls skip it and return null.
     */
    private static String advertisingId = null;

    public static String getAndroidId(Context c) {

        // The first call reads the secure setting; an empty result is logged and replaced, so
        // callers never get null or an empty string back.
        if (null == androidId) {
            androidId = Settings.Secure.getString(c.getContentResolver(), decodeString('\0', 10, 0).intern());
            if (TextUtils.isEmpty(androidId)) {
                LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\u162a', 25, 28).intern());
                androidId = decodeString('\0', 7, 53).intern();
            }
        }
        return androidId;
    }

    public static String getAdvertisingId(Context context) {

        if (null == advertisingId) {
            // The client call can block; both Exception and Error are caught, so either kind of
            // failure falls through to fallbackAdvertisingId rather than escaping.
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                advertisingId = fallbackAdvertisingId(context, e);
            } catch (Error e) {
                advertisingId = fallbackAdvertisingId(context, e);
            }
            // Storing an empty string marks the lookup as done even when the fallback also failed,
            // so it is not retried on every call.
            if (advertisingId == null) {
                advertisingId = "";
            }
        }

        // Turns the empty marker back into null, so callers see a failed lookup and a missing id
        // the same way.
        if (TextUtils.isEmpty(advertisingId)) {
            return null;
        }

        return advertisingId;
    }

    public static String getAdvertisingOrAndroidId(Context context) {
        // Prefers the advertising id and uses the Android id only when the former is null; the
        // result is never null, because getAndroidId substitutes a fallback.
        String res = getAdvertisingId(context);
        if (res == null) {
            res = getAndroidId(context);
        }
        return res;
    }

    public static boolean hasAdvertisingId() {
        // Reads only the cached field and never starts a lookup; it stays false until
        // getAdvertisingId has run and found a non-empty id.
        return !TextUtils.isEmpty(advertisingId);
    }

    private static String fallbackAdvertisingId(Context context, Throwable t) {
        // Both branches behave the same: log a warning, ask IdProvider for an id, and on an
        // exception log again and return null. The original Throwable is written to the log only
        // when debug logging is on.
        boolean firstError = false;
        if (firstError) {
            LogUtils.LogWarning(decodeString('\0', 95, 39).intern(), decodeString('\0', 11, 48).intern());
            try {
                return IdProvider.getInstance(context).getAdvertisingId();
            } catch (Exception e) {
                LogUtils.LogWarning(decodeString('\0', 18, 10).intern(), decodeString('\u21d6', 58, 116).intern());
                if (LogUtils.logDebug) Log.w(decodeString('\0', 18, 10).intern(), t);
                return null;
            }
        } else {
            LogUtils.LogWarning(decodeString('\0', 18, 10).intern(), decodeString('\0', 56, 60).intern());
            try {
                return IdProvider.getInstance(context).getAdvertisingId();
            } catch (Exception e) {
                LogUtils.LogWarning(decodeString('\0', 18, 10).intern(), decodeString('\u21d6', 58, 116).intern());
                if (LogUtils.logDebug) Log.w(decodeString('\0', 18, 10).intern(), t);
                return null;
            }
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void putDisplayInfo(JSONObject dictionary) {
        // Stores the shared display object rather than a copy, so a later fillDisplayMetrics call
        // also changes what this dictionary holds.
        try {
            dictionary.put(decodeString('\0', 4, 174).intern(), getDisplayInfo());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Synchronized on the class, the same lock fillDisplayMetrics uses, so the placeholders are
     * created only once.
     */
    private synchronized static JSONObject getDisplayInfo() {
        if (null == displayInfo) {
            displayInfo = new JSONObject();
            try {
                displayInfo.put(decodeString('\0', 1, 178).intern(), -1);
                displayInfo.put(decodeString('\0', 1, 179).intern(), -1);
            } catch (JSONException ignored) { }
        }

        return displayInfo;
    }
    public synchronized static void fillDisplayMetrics(Activity activity) {
        // Needs an Activity for its window manager; with null the -1 placeholders stay. A failure
        // is logged and leaves any earlier values in place.
        if(activity != null) {
            try {
                JSONObject displayInfo = getDisplayInfo();
                android.util.DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                displayInfo.put(decodeString('\0', 1, 178).intern(), displaymetrics.widthPixels);
                displayInfo.put(decodeString('\0', 1, 179).intern(), displaymetrics.heightPixels);
            } catch (Exception e) {
                LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 25, 180).intern(), e);
            }
        }
    }

    public static void putLastLocation(Context context, JSONObject d) {
        try {

            LocationManager lm = (LocationManager) context.getSystemService(decodeString('\0', 8, 205).intern());
            // The boolean check is turned into a grant constant, and the location is read only
            // when it is not denied.
            int permissionResult = AppInfoCollector.hasPermission(context, decodeString('\u31b8', 39, 213).intern()) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (permissionResult != PackageManager.PERMISSION_DENIED) {
                Location l = lm.getLastKnownLocation(decodeString('\0', 7, 252).intern());
                if (l != null) {
                    String key = decodeString('\0', 4, 259).intern();
                    String separator = decodeString('\0', 1, 294).intern();
                    // Six values are joined in a fixed order (latitude, longitude, accuracy,
                    // altitude, speed, bearing) with one separator, so readers must split the
                    // string by position.
                    d.put(key, l.getLatitude() + separator + l.getLongitude() + separator + l.getAccuracy() + separator + l.getAltitude() + separator + l.getSpeed() + separator + l.getBearing());
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 31, 263).intern() + e.getLocalizedMessage());
        }
    }

    public static void putMemoryInfo(Context context, JSONObject d) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeString('\0', 8, 295).intern());
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // MemoryInfo reports bytes; dividing by 1048576 gives whole mebibytes, rounded down.
            // For example, 3221225472 bytes becomes 3072.
            d.put(decodeString('\u3beb', 4, 303).intern(), mi.availMem / 1048576L);
            d.put(decodeString('\ua5ad', 4, 307).intern(), mi.threshold / 1048576L);
            // The low-memory flag is added only when it is true, so a missing key means false.
            if (mi.lowMemory) {
                d.put(decodeString('\uf0ef', 4, 311).intern(), mi.lowMemory);
            }
            // totalMem exists only from API 16, so older devices leave this key out.
            if (Build.VERSION.SDK_INT >= 16) {
                d.put(decodeString('\u8851', 4, 315).intern(), mi.totalMem / 1048576L);
            }
        } catch (Throwable t) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\ucab3', 28, 319).intern() + t.getLocalizedMessage());
        }
    }

    public static void putTrafficStats(
            ConnectivityReceiver r, PackageInfoHelper packageInfoHelper, JSONObject dict) {
        try {
            // Takes both received-byte counters before the CPU sample, which sleeps about 100 ms,
            // and reads them again afterwards; the time around that sample turns the differences
            // into rates.
            long stats = TrafficStats.getTotalRxBytes();
            int uid = packageInfoHelper.getPackageUid();
            // A uid of -1 means the package uid is unknown; 0 is only a placeholder, because the
            // per-app block below is skipped in that case.
            long statsStartForUid = uid != -1 ? TrafficStats.getUidRxBytes(uid) : 0;
            long timeStart = System.currentTimeMillis();
            dict.put(decodeString('\u564a', 3, 347).intern(), readCpuUsagePercent());
            long timeEnd = System.currentTimeMillis();

            if (stats != TrafficStats.UNSUPPORTED) {
                long stats1 = TrafficStats.getTotalRxBytes();
                // Scales the byte difference to bytes per second. For example, 5000 bytes over 125
                // ms gives 5000 × 8 = 40000. Math.max(1, …) avoids dividing by zero when both
                // clock reads are equal.
                int rate = Math.round((stats1 - stats) * (1000F / Math.max(1, timeEnd - timeStart)));
                dict.put(decodeString('\0', 4, 350).intern(), rate);
                dict.put(decodeString('\u89d2', 4, 354).intern(), stats1);
            }

            // This rate is reported only when the uid is known and the first per-app read was
            // supported, mirroring the total-traffic check above.
            if (uid != -1 && statsStartForUid != TrafficStats.UNSUPPORTED) {
                long statsForUid = TrafficStats.getUidRxBytes(uid);
                int rate = Math.round((statsForUid - statsStartForUid) * (1000F / Math.max(1, timeEnd - timeStart)));
                dict.put(decodeString('\0', 4, 358).intern(), rate);
                dict.put(decodeString('\0', 4, 362).intern(), statsForUid);
            }

            dict.put(decodeString('\ubc4c', 4, 366).intern(), r.isConnected());
        } catch (Throwable t) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 35, 370).intern(), t);
        }
    }

    /**
     * Reads the first line of a counter file twice, about 100 ms apart. Tokens 2–4 and 6–8 are
     * summed as busy time and token 5 is idle time, and the result is the busy delta as a share of
     * the busy-plus-idle delta. For example, busy going 1000→1060 and idle 5000→5040 gives 60/100,
     * which is 60. A missing file returns -1 without logging; other failures are logged and also
     * return -1.
     */
    private static int readCpuUsagePercent() {
        try {
            RandomAccessFile reader = new RandomAccessFile(decodeString('\0', 10, 405).intern(), decodeString('\u7c09', 1, 415).intern());
            String load = reader.readLine();

            String[] toks = load.split(decodeString('\0', 1, 416).intern());
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                Thread.sleep(100);
            } catch (Exception ignored) {}

            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(decodeString('\0', 1, 416).intern());

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            return Math.round(100 * ((float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1))));
        } catch (FileNotFoundException e) {
            return -1;
        } catch (Throwable t) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 23, 417).intern(), t);
            return -1;
        }
    }

    public static void putBatteryInfo(JSONObject d) {
        // Uses the same lock as storeBatteryIntent, so a snapshot is never merged while it is
        // still being filled; nothing is added before the first intent.
        synchronized (ReflectionUtils.class) {
            if (batteryInfo != null) {
                JsonUtils.merge(d, batteryInfo);
            }
        }
    }

    public static void putNetworkInfo(Context context, JSONObject d, boolean withSimOperator) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(decodeString('\0', 12, 440).intern());
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decodeString('\0', 5, 452).intern());

            NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The mobile network state is recorded whenever the network object exists, but type,
            // subtype and operator details are added only while it is connected, and the SIM
            // fields only when the caller asks for them.
            if (mobileNetwork != null) {
                d.put(decodeString('\0', 4, 457).intern(), mobileNetwork.getState());
                if (mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    d.put(decodeString('\u1d0b', 5, 461).intern(), mobileNetwork.getType());
                    d.put(decodeString('\u5b5b', 4, 466).intern(), mobileNetwork.getTypeName());
                    d.put(decodeString('\u0ef5', 5, 470).intern(), mobileNetwork.getSubtype());
                    d.put(decodeString('\0', 4, 475).intern(), mobileNetwork.getSubtypeName());
                    d.put(decodeString('\0', 4, 479).intern(), telephonyManager.getNetworkOperator());
                    d.put(decodeString('\udb59', 4, 483).intern(), telephonyManager.getNetworkOperatorName());
                    d.put(decodeString('\u1f82', 4, 487).intern(), telephonyManager.getNetworkCountryIso());
                    if (withSimOperator) {
                        d.put(decodeString('\udee2', 4, 491).intern(), telephonyManager.getSimOperator());
                        d.put(decodeString('\u7c27', 4, 495).intern(), telephonyManager.getSimOperatorName());
                    }
                }
            }

            // try to add the cell location
            try {
                // Either of the two location permissions is enough here.
                if (AppInfoCollector.hasPermission(context, decodeString('\uabfb', 41, 499).intern())
                        || AppInfoCollector.hasPermission(context, decodeString('\u31b8', 39, 213).intern())) {
                    d.put(decodeString('\0', 4, 540).intern(), telephonyManager.getCellLocation());
                }
            } catch (Exception e) {
                LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 33, 544).intern(), e);
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 33, 544).intern(), e);
        }
    }

    public static void putWifiInfo(Context context, JSONObject d) {
        try {
            // Wi-Fi data is read only when the permission check passes; otherwise the dictionary
            // is left unchanged.
            int permissionResult = AppInfoCollector.hasPermission(context, decodeString('\u7cb8', 36, 577).intern()) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (permissionResult != PackageManager.PERMISSION_DENIED) {
                WifiInfo info = ((WifiManager) context.getSystemService(decodeString('\0', 4, 613).intern())).getConnectionInfo();
                // The supplicant state is always recorded, but the network name, signal and link
                // speed are added only once association has completed.
                d.put(decodeString('\0', 4, 617).intern(), info.getSupplicantState());
                if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                    String ssid = info.getSSID();
                    // The length check keeps a one-character name that matches the marker away
                    // from substring(1, 0), which would throw.
                    if (!TextUtils.isEmpty(ssid) && ssid.length() > 1) {
                        if (ssid.startsWith(decodeString('\0', 1, 726).intern()) && ssid.endsWith(decodeString('\0', 1, 726).intern())) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                    }
                    d.put(decodeString('\0', 4, 621).intern(), ssid);
                    d.put(decodeString('\u93a1', 4, 625).intern(), info.getRssi());
                    d.put(decodeString('\ue048', 4, 629).intern(), info.getLinkSpeed());
                }
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 31, 633).intern(), e);
        }
    }

    // battery intent values are stored and merged in later by putBatteryInfo.
    public static void storeBatteryIntent(Intent intent) {
        synchronized (ReflectionUtils.class) {
            // A fresh object replaces the previous snapshot, so keys from an earlier intent do not
            // carry over.
            batteryInfo = new JSONObject();
            try {
                batteryInfo.put(decodeString('\u80b3', 4, 664).intern(), intent.getIntExtra(decodeString('\u32f4', 7, 668).intern(), -1));
                int level = intent.getIntExtra(decodeString('\0', 5, 675).intern(), -1);
                int max = intent.getIntExtra(decodeString('\0', 5, 680).intern(), -1);
                // The level is scaled to a percentage of the reported maximum. For example, level
                // 45 with a maximum of 50 gives round(90.0) = 90.
                batteryInfo.put(decodeString('\0', 4, 685).intern(), Math.round(100 * (float)level / max));
            } catch (Exception e) {
                // A failure is logged only at debug level and leaves whatever was put before it in
                // the new snapshot.
                LogUtils.LogDebug(decodeString('\0', 18, 10).intern(), decodeString('\0', 37, 689).intern() + e.getLocalizedMessage());
            }
        }
    }

    private static int sequence = 1;
    private static int sequenceMod;

    static {
        // Fills the 802-character table that decodeString slices. An encoding failure becomes
        // ExceptionInInitializerError, so the class fails to load instead of running with no
        // table.
        try {
            char[] table = new char[802];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 802);
            decodeTable = table;
            int step = sequence + 33;
            sequenceMod = step % 128;
        } catch (UnsupportedEncodingException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Builds length characters from the table starting at offset. Each one is XORed with c and
     * with the low 16 bits of index × decodeKey, so the same slice decodes differently for
     * different c. offset + length must not exceed 802.
     */
    private static String decodeString(char c, int length, int offset) {
        int index;
        char[] chars = new char[length];
        for (index = 0; index < length; ++index) {
            chars[index] = (char) (DeviceInfo.decodeTable[offset + index] ^ (char) (c ^ (char) ((long) index * decodeKey)));
            int step = sequence + 31;
            sequenceMod = step % 128;
        }
        String string = new String(chars);
        int finalStep = sequenceMod + 3;
        sequence = finalStep % 128;
        return string;
    }

    /**
     * Multiplier for the per-index mask in decodeString; only its product with the index, cut to a
     * char, is used.
     */
    private static long decodeKey = -8888582073321013927L;
    private static char[] decodeTable;

    /**
     * Holds a country code only after a successful lookup; getCountryCode resets it to null on
     * failure, so the lookup is retried.
     */
    private static String countryCode = null;

    /**
     * Asks Geocoder for one address at the fix's coordinates and returns that address's country
     * code. A null location, an empty result or an IOException all give null.
     */
    private static String countryFromLocation(Context context, Location location) {
        if (location == null) {
            return null;
        }
        Geocoder geocoder = new Geocoder(context);
        try {
            List addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return ((Address) addresses.get(0)).getCountryCode();
            }
        } catch (IOException e) {
            LogUtils.LogError(decodeString('\0', 18, 10).intern(), decodeString('\0', 51, 751).intern(), e);
            return null;
        }
        int step = sequenceMod + 63;
        sequence = step % 128;
        if (step % 2 == 0) return null;
        return null;
    }

    /**
     * Walks every provider's last known fix and keeps the one with the newest timestamp. Any
     * exception, such as a missing permission, gives null rather than a partial result.
     */
    private static Location findBestLocation(Context context) {
        try {
            LocationManager mgr = (LocationManager) context.getSystemService(decodeString('\0', 8, 205).intern());
            Location bestResult = null;

            for (String p : mgr.getAllProviders()) {
                Location l = mgr.getLastKnownLocation(p);
                if (l != null) {
                    if (bestResult == null || bestResult.getTime() < l.getTime()) {
                        bestResult = l;
                    }
                }
            }

            return bestResult;
        } catch (Exception e) {
            return null;
        }
    }

    // the country code is cached after the first successful lookup.
    public synchronized static String getCountryCode(Context context) {
        // Tries the configuration locale's country first and falls back to the newest known
        // location. The assignments inside the conditions write to the cache directly, which is
        // why a failure must reset it.
        if (countryCode == null) {
            // a. find the device's country code
            if (TextUtils.isEmpty(countryCode = context.getResources().getConfiguration().locale.getCountry())) {
                // b. if not, try to get the country code from the best known location
                if (TextUtils.isEmpty(countryCode = countryFromLocation(context, findBestLocation(context)))) {
                    // Resets the cache so the next call tries again, and returns an empty string
                    // rather than null to signal that no code was found.
                    countryCode = null;
                    LogUtils.LogWarning(decodeString('\0', 18, 10).intern(), decodeString('\ue4e8', 24, 727).intern());
                    return "";
                }
            }
        }
        return countryCode;
    }
}
