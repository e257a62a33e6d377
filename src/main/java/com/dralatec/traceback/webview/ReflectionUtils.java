/*
 * Static helpers used across the agent, with no state beyond three compiled or constant patterns.
 * The field searches walk a class and optionally its superclasses, filter declared fields by type,
 * modifier bits and depth, and call setAccessible on every field they return so callers can read
 * private values. The listener helpers read a view's or media player's current listener through
 * private framework fields, then install a wrapper that holds both the old and the new listener.
 * The rest are plain text and time utilities: dotted version comparison, URL, package and domain
 * extraction by regex or Uri, wall-clock and uptime readings, a main-thread toast, a SHA-256 hex
 * digest, and access to one JSON key.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The agent's reflection and small text helpers: field searches, listeners of views and media
 * players, versions, URLs and package names, time stamps.
 */
public final class ReflectionUtils {
    /**
     * Optional "id=" prefix, then a dotted name of at least two parts: the first part starts with
     * a letter, later ones with a letter or underscore, and \w also admits digits and underscores.
     * Group 1 holds the name without the prefix, e.g. "id=com.example.app" gives
     * "com.example.app".
     */
    private static final Pattern PACKAGE = Pattern.compile("(?:id=)?([a-zA-Z][\\w]*(?:\\.[a-zA-Z_][\\w]*)+)");
    /**
     * A word-bounded "B0" followed by exactly eight digits or capital letters, e.g. "B0ABCD1234"
     * matches, while "B0abcd1234" does not.
     */
    private static final Pattern AMAZON = Pattern.compile("\\bB0[0-9A-Z]{8}\\b");
    private static final String URL = "https?://[^\\s\"'<>]+";

    private ReflectionUtils() {
    }

    // Field search

    public static Field[] getFields(Object target, boolean withSuperclasses) {
        // A Class argument is searched as that class itself; any other object is searched through
        // its runtime class.
        List<Field> fields = new ArrayList<>();
        // The walk stops before Object. Without superclasses the update step sets c to null, so
        // only one class is read, and a subclass's fields come before those of its superclasses.
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null && c != Object.class;
             c = withSuperclasses ? c.getSuperclass() : null) {
            for (Field field : c.getDeclaredFields()) {
                // Every returned field is made accessible, so callers such as getFirstString can
                // read private fields without further setup.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    public static Field getFieldOfType(Class<?> type, Class<?> fieldType) {
        // Defaults: the first match, all superclasses, no modifier filter, the exact type and no
        // depth limit. The result is null when no field matches.
        return getFirstFieldOfType(type, fieldType, 0, true, 0, 0, true, 0);
    }

    public static Field getFieldOfType(Object target, Class<?> fieldType) {
        return getFieldOfType(target.getClass(), fieldType);
    }

    // The index-th field of fieldType (exactly, when strict) among the declared fields of type that have
    // every modifier bit of include and none of exclude (Modifier.STATIC is 8) and, with inSuperclasses,
    // among those of up to limit superclasses (0: all).
    public static Field getFirstFieldOfType(Class type, Class fieldType, int index, boolean inSuperclasses,
                                            int include, int exclude, boolean strict, int limit) {
        int level = 0;
        // The starting class is level 0. With limit 2, the class and two superclasses are read
        // (levels 0 to 2), and the loop breaks at level 3.
        for (Class c = type; c != null; c = inSuperclasses ? c.getSuperclass() : null, level++) {
            if (limit > 0 && level > limit) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                Class found = field.getType();
                int modifiers = field.getModifiers();
                // Strict mode wants the declared type to be equal to fieldType. Otherwise subtypes
                // also match, e.g. fieldType Object accepts any field of a reference type but no
                // primitive field.
                if ((strict ? found.equals(fieldType) : fieldType.isAssignableFrom(found))
                        && (modifiers & include) == include && (modifiers & exclude) == 0) {
                    // Post-decrement compares before lowering the value, so index 0 returns the
                    // first match and index 1 the second.
                    if (index-- == 0) {
                        field.setAccessible(true);
                        return field;
                    }
                }
            }
        }
        return null;
    }

    public static List<Field> getFields(Class type, FieldDefinition definition) {
        List<Field> result = new ArrayList<>();
        int level = 0;
        for (Class c = type; c != null; c = definition.shouldSearchInSuperclass() ? c.getSuperclass() : null, level++) {
            if (definition.getSuperLevelLimit() > 0 && level > definition.getSuperLevelLimit()) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class found = field.getType();
                // A null type to find accepts every field. The ignore list is checked against the
                // exact declared type, not its supertypes.
                boolean typeMatches = definition.getTypeToFind() == null
                        || (definition.shouldSearchForExactType() ? found.equals(definition.getTypeToFind())
                        : definition.getTypeToFind().isAssignableFrom(found));
                if (typeMatches && !definition.getTypesToIgnore().contains(found)
                        && (modifiers & definition.getModifiersToInclude()) == definition.getModifiersToInclude()
                        && (modifiers & definition.getModifiersToExclude()) == 0) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        // skipFields drops that many leading matches. Math.min clamps it, so skipping 5 of 3
        // matches gives an empty list instead of an exception. The result is a subList view backed
        // by the ArrayList.
        return result.subList(Math.min(definition.getSkipFields(), result.size()), result.size());
    }

    public static Field getField(Class type, FieldDefinition definition) {
        List<Field> fields = getFields(type, definition);
        // Null when nothing is left after skipping.
        return fields.isEmpty() ? null : fields.get(0);
    }

    public static FieldDefinitionBuilder createFieldDefBuilder() {
        return new FieldDefinitionImpl.Builder();
    }

    public static Field[] combineFields(Field[] first, Field[] second) {
        // copyOf pads the tail with nulls, and arraycopy then fills it. Lengths 2 and 3 give a
        // 5-element array, first's fields first.
        Field[] combined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    // The value of the first String field that matches the regular expression (static fields for a class).
    public static String getFirstString(Object target, String regex) {
        // For a Class target only static fields can be read, so the owner is null and Field.get
        // ignores it.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        Object owner = target instanceof Class ? null : target;
        Pattern pattern = Pattern.compile(regex);
        for (Field field : getFields(type, true)) {
            // An instance target reads both static and instance String fields, including inherited
            // ones, because getFields is asked for superclasses.
            if (field.getType() == String.class && (owner != null || Modifier.isStatic(field.getModifiers()))) {
                try {
                    String value = (String) field.get(owner);
                    // matches() needs the whole value to fit the regex; a value that only contains
                    // a match is skipped.
                    if (value != null && pattern.matcher(value).matches()) {
                        return value;
                    }
                } catch (IllegalAccessException e) {
                    // One access failure ends the whole search with null; later fields are not
                    // tried.
                    return null;
                }
            }
        }
        return null;
    }

    public static String getFirstString(Class type, String regex) {
        // The cast selects the Object overload; without it this method would call itself.
        return getFirstString((Object) type, regex);
    }

    /**
     * Only the name prefix is checked, not the type. The first hit in subclass-first order wins.
     */
    public static Field getFirstFieldWithPrefix(Class type, String prefix) {
        for (Field field : getFields(type, true)) {
            if (field.getName().startsWith(prefix)) {
                return field;
            }
        }
        return null;
    }

    // Versions: dotted numbers, compared part by part; a missing part counts as 0.

    public static int compareVersions(String version, String other) {
        // Splits on a literal dot. "1.10" against "1.9" compares 1 with 1, then 10 with 9, and
        // returns 1. "2" against "2.0.0" returns 0, because missing parts count as 0.
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseLeadingInt(a[i]) : 0;
            int y = i < b.length ? parseLeadingInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Same result as compareVersions.
     */
    public static int versionCompare(String version, String other) {
        return compareVersions(version, other);
    }

    private static int parseLeadingInt(String part) {
        // Only the leading digits after trimming count: "3-beta" reads as 3 and "rc" as 0. A digit
        // run beyond int range makes Integer.parseInt throw NumberFormatException.
        Matcher m = Pattern.compile("^\\d+").matcher(part.trim());
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    // Listeners

    public static boolean isViewVisible(View view) {
        // isShown needs the view and all its ancestors to be visible and attached.
        // getGlobalVisibleRect is false when no part of the view is on screen.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static Object listenerInfoField(View view, String name) {
        try {
            // Reads View's private listener holder, then the named field inside it. Any exception,
            // such as a missing field, yields null.
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            // Without a holder object there is no listener to read.
            if (info == null) {
                return null;
            }
            Field field = info.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(info);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object fieldValue(Object owner, Class type, String name) {
        try {
            // getDeclaredField finds only fields declared on type itself, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            return null;
        }
    }

    public static View.OnClickListener getOnClickListener(View view) {
        return (View.OnClickListener) listenerInfoField(view, "mOnClickListener");
    }

    public static View.OnTouchListener getOnTouchListener(View view) {
        return (View.OnTouchListener) listenerInfoField(view, "mOnTouchListener");
    }

    public static void replaceOnClickListener(View view, View.OnClickListener listener) {
        // The current listener, possibly null, is kept inside the DualClickListener together with
        // the new one. setOnClickListener also makes the view clickable.
        view.setOnClickListener(new DualClickListener(getOnClickListener(view), listener));
    }

    public static void replaceOnTouchListener(View view, View.OnTouchListener listener) {
        // Same pattern for touch: the prior listener, possibly null, goes into the
        // SafeTouchListener with the new one.
        view.setOnTouchListener(new SafeTouchListener(getOnTouchListener(view), listener));
    }

    public static void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        // Views that are not a VideoView are left untouched.
        if (view instanceof android.widget.VideoView) {
            MediaPlayer.OnCompletionListener old = (MediaPlayer.OnCompletionListener)
                    fieldValue(view, android.widget.VideoView.class, "mOnCompletionListener");
            ((android.widget.VideoView) view).setOnCompletionListener(new ChainedCompletionListener(old, listener));
        }
    }

    public static void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        // If the private field cannot be read, the old listener is null and only the new one is
        // chained.
        MediaPlayer.OnCompletionListener old = (MediaPlayer.OnCompletionListener)
                fieldValue(player, MediaPlayer.class, "mOnCompletionListener");
        player.setOnCompletionListener(new ChainedCompletionListener(old, listener));
    }

    public static void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        if (view instanceof android.widget.VideoView) {
            MediaPlayer.OnPreparedListener old = (MediaPlayer.OnPreparedListener)
                    fieldValue(view, android.widget.VideoView.class, "mOnPreparedListener");
            ((android.widget.VideoView) view).setOnPreparedListener(new PreparedListenerPair(old, listener));
        }
    }

    // URLs, packages and domains

    public static String getQueryParameter(String url, String name) {
        // Returns the decoded value, or null when the parameter is absent.
        return Uri.parse(url).getQueryParameter(name);
    }

    public static List<String> getAllUrlsFromHtml(String html, String pattern) {
        List<String> urls = new ArrayList<>();
        // A null pattern falls back to URL. Each find resumes after the previous match, so matches
        // never overlap.
        Matcher m = Pattern.compile(pattern != null ? pattern : URL).matcher(html);
        while (m.find()) {
            urls.add(m.group());
        }
        return urls;
    }

    public static String extractPackageName(String text) {
        if (text == null) {
            return null;
        }
        String id = text.contains("id=") ? Uri.parse(text).getQueryParameter("id") : null;
        if (id != null) {
            return id;
        }
        Matcher m = PACKAGE.matcher(text);
        // The whole text must be the dotted name, and anything containing "://" is rejected.
        // "com.example.app" returns itself; "hello" returns null because it has no dot.
        return !text.contains("://") && m.matches() ? m.group(1) : null;
    }

    public static String lookupPackage(String sourceId) {
        return extractPackageName(sourceId);
    }

    public static String lookupAmazon(String sourceId) {
        // Null input becomes an empty string, so find fails and null is returned. find accepts the
        // code anywhere in the text.
        Matcher m = AMAZON.matcher(sourceId == null ? "" : sourceId);
        return m.find() ? m.group() : null;
    }

    public static String lookupDomain(String sourceId) {
        // Null when the text has no host part, as with a bare package name.
        return sourceId == null ? null : Uri.parse(sourceId).getHost();
    }

    // Local events, time, messages

    public static void register(Context context, String name, LocalEvent event) {
        LocalEventManager.register(context, name, event);
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Uptime counts from boot and stops during deep sleep, unlike the wall-clock methods around
     * it, so its values cannot be mixed with theirs.
     */
    public static long getUptime() {
        return SystemClock.uptimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String serialize(Object object, String action) {
        // serialize(42, "click") gives "click:42"; a null object gives "click:null".
        return action + ':' + object;
    }

    public static void showMessage(final Context context, final String message) {
        // Posting to the main looper allows callers on any thread; the toast shows after this
        // method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // The SHA-256 digest of a request body, in hex.
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Encodes as UTF-8. Each byte becomes two lowercase hex digits, negative bytes
            // included, so the result has 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, gives null instead of a digest.
            return null;
        }
    }

    // The imp-extra entry of an event

    public static JSONObject getImpExtra(JSONObject json) {
        // Null when the key is absent or its value is not a JSON object.
        return json.optJSONObject(LocalEventConsts.EVENT_IMP_EXTRA);
    }

    public static boolean hasImpExtra(JSONObject json) {
        // True for any value under the key, so this can be true while getImpExtra returns null.
        return json.has(LocalEventConsts.EVENT_IMP_EXTRA);
    }

    public static void removeImpExtraEnrtiesFromJson(JSONObject json) {
        // Changes the given object in place.
        json.remove(LocalEventConsts.EVENT_IMP_EXTRA);
    }
}
