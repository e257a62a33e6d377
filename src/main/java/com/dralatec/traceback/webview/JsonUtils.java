/*
 * Copies, merges, flattens and truncates org.json objects. copy and copyStripped clone an object
 * by printing it to text and parsing that text back, optionally dropping the Constants.META_KEY
 * entry; merge and mergeInto write the top-level keys of one object into another in place.
 * truncateStrings, truncateArray and truncateValue call one another recursively to shorten, in
 * place, strings longer than a limit. The methods share the static seedA and seedB counters and
 * rewrite them as they run.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Shared counters stepped modulo 128 by most methods; their parity picks between the branches
     * in several methods.
     */
    private  static   int seedA = 1;
    private  static   int seedB = 0;
    private static long decodeKey = -538367859927234369L;

    /**
     * Same as copyStripped without removing the meta entry; a null input gives a new empty object.
     */
    public static JSONObject copy(JSONObject object) {
        seedA = (seedB + 55) % 128;

        JSONObject res = copyStripped(object, false);

        seedB = (seedA + 87) % 128;
        if ((seedB % 2 == 0 ? 1 : 0) != 0) return res;

        Object o = null;
        o.hashCode();
        return res;
    }

    /**
     * Printing with toString and parsing through the JSONObject(String) constructor builds new
     * nested objects and arrays, so changes to the copy never reach the argument. Null input or a
     * parse failure gives a new empty object. With isStripMeta set, Constants.META_KEY is removed
     * from the copy only.
     */
    public static JSONObject copyStripped(JSONObject object, boolean isStripMeta) {
        JSONObject copy;

        seedA = (seedB + 69) % 128;
        if ((seedA % 2 == 0 ? 31 : 47) != 31) {
            if (object == null) {
                return new JSONObject();
            }
        } else {
            Object o = null;
            o.hashCode();
            if (object == null) {
                return new JSONObject();
            }
        }

        try {
            copy = new JSONObject(new String(object.toString()));
            if (isStripMeta) {
                seedA = (seedB + 97) % 128;
                copy.remove(Constants.META_KEY);
            }
        } catch (JSONException e) {
            // A failed reparse gives an empty object instead of passing the exception on.
            return new JSONObject();
        }

        return copy;
    }

    /**
     * Merges without removing meta and returns target itself, not a new object.
     */
    public static JSONObject merge(JSONObject target, JSONObject from) {
        seedA = (seedB + 29) % 128;
        JSONObject res = mergeInto(target, from, false);

        seedA = (seedB + 121) % 128;
        if ((seedA % 2 == 0 ? 1 : 0) != 0) {
            Object[] o = null;
            int res3 = o.length;
        }

        return res;
    }

/**
 * Mutates and returns target: each key of from overwrites a same-named key in target, so on
 * duplicates the value from from wins. Values are put by reference, so a nested object ends up
 * shared by both. A null from returns target unchanged.
 */
public static JSONObject mergeInto(JSONObject target, JSONObject from, boolean isStripMeta) {
    seedB = (seedA + 65) % 128;
    if ((from != null ? 0 : 1) != 0) {
        return target;
    }
    Iterator i = from.keys();
    while ((i.hasNext() ? 0 : 1) == 0) {
        String prop = (String) i.next();
        try {
            // A failing put is logged, and the loop goes on with the next key, so the other keys
            // are still merged.
            target.put(prop, from.get(prop));
        } catch (JSONException e) {
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    // Removal runs after merging, so a meta entry is dropped whether it came from target or from
    // from.
    if (isStripMeta) {
        seedB = (seedA + 65) % 128;
        if ((seedB % 2 != 0 ? 66 : 41) != 41) {
            target.remove(Constants.META_KEY);
            Object[] o = null;
            int num = o.length;
            return target;
        }

        target.remove(Constants.META_KEY);
    }

    return target;
}

/**
 * obj must not be null. A missing property, or one that is not an array, returns defaultValue,
 * which may itself be null. Otherwise each element is converted with optString, so [1,"a"] gives
 * ["1","a"].
 */
public static List<String> getStringList(JSONObject obj, String propertyName, List<String> defaultValue) {
    seedA = (seedB + 123) % 128;

    JSONArray jarr = obj.optJSONArray(propertyName);
    if (jarr == null) {
        return defaultValue;
    }

    if (jarr == null) return null;

    List<String> list = new ArrayList<String>();
    int n = 0;
    while (true) {
        boolean cond;
        if (!((cond = (n < jarr.length()))) ) break;
        seedA = (seedB + 87) % 128;
        if ((seedA % 2 == 0 ? 75 : 96) != 96) {
            list.add(jarr.optString(n));
            n = n + 120;
        } else {
            list.add(jarr.optString(n));
            n++;
        }
    }

    return list;
}

    /**
     * Walks the object's top-level values and passes each one to truncateValue. Strings longer
     * than len are replaced by the shortened text. Nested objects and arrays are shortened in
     * place by the recursion. Values that are not strings stay where they are. Example with len 3:
     * {"a":"abcdef","b":5} gets "abc" plus the fixed suffix under "a", while 5 is left unchanged.
     */
    public static void truncateStrings(JSONObject json, int len) {
            try {
                // names() is null for an object without keys, so an empty object is left as it is.
                // Looping over this separate array of names lets put run on json without
                // disturbing the iteration.
                JSONArray jArr = json.names();
                if (jArr != null) {
                    for (int i = 0; i < jArr.length(); ++i) {
                        seedB = (seedA + 125) % 128;
                        String key;
                        String res;
                        if ((seedB % 2 != 0 ? 8 : 52) != 52) {
                            key = jArr.optString(i);
                            res = truncateValue(json.opt(key), len);
                            int res4 = 62 / 0;
                            if (res == null) {
                                continue;
                            }
                        } else {
                            key = jArr.optString(i);
                            // Nested objects and arrays also come back null here, after being
                            // shortened in place, so they are kept.
                            res = truncateValue(json.opt(key), len);
                            // skip primitive wrappers and null values
                            if ((res != null ? 19 : 39) != 19) {
                                continue;
                            }
                        }
                        // an empty value is put as null, which removes the key
                        if (res.equals("")) {
                            seedB = (seedA + 51) % 128;
                            res = null;
                        }

                        json.put(key, res);
                    }
                }
            } catch (JSONException e) {
                LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
                return;
            }

            seedA = (seedB + 73) % 128;
            if ((seedA % 2 == 0) ) {
                Object o = null;
                o.hashCode();
            }
    }

    /**
     * Shortens each string element longer than len in place and recurses into nested containers.
     * Elements that are not strings keep their positions, so indices never shift. Unlike
     * truncateStrings, an empty string is written back as it is and not removed.
     */
    private static void truncateArray(JSONArray array, int len) throws JSONException {
        seedB = (seedA + 119) % 128;
        for (int i = 0; (i  < array.length() ? 1 : 0)  == 1 ; ++i ) {
            seedB = (seedA + 73) % 128;
            String val;
            if ((seedB % 2 != 0 ? 9: 17) != 17) {
                val = truncateValue(array.opt(i), len);
                Object[] o = null;
                int num = o.length;
                if ((val != null ? 0 : 1) == 1) {
                    continue;
                }
            } else {
                // skip primitive wrappers and null values
                val = truncateValue(array.opt(i), len);
                if ((val != null ? 93 : 80) == 80) {
                    continue;
                }
            }

            array.put(i, val);
        }
    }

    /**
     * len must not be negative, because substring would throw. A string longer than len returns
     * its first len characters plus a suffix: with len 5, "hello world" gives "hello" plus the
     * suffix, while "hi" comes back unchanged. Objects and arrays are shortened in place and give
     * null, and so do numbers, booleans and null, so callers leave all of these alone.
     */
    private static String truncateValue(Object val, int len) throws JSONException {
        String res = null;

        if ((val instanceof JSONObject ? 84 : 73) != 84) {
            if ((val instanceof JSONArray ? 1 : 0) != 0) {
                seedB = (seedA + 81) % 128;
                truncateArray((JSONArray) val, len);
            } else if (val instanceof String) {
                String str = (String) val;
                return ((((str.length() > len ? 106 : 56) == 106) ? (str.substring(0, len) + decodeString("").intern()) :   str));
            }
        } else {
            seedB = (seedA + 3) % 128;
            if ((seedB % 2 != 0 ? 26 : 46) != 46) {
             truncateStrings((JSONObject) val, len);
                int trunct = 84 / 0;
             } else {
                truncateStrings((JSONObject) val, len);
            }
        }
        return res;
    }

    /**
     * json must not be null. Keys are distinct, so no entry is overwritten. The result is null,
     * never a partial map, when getString throws for any key.
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> res;
        try {
            Iterator<String> keys = json.keys();
            res = new HashMap<String, String>();

            while ((keys.hasNext()  ? 52 : 84 ) == 52) {
                seedB = (seedA + 87) % 128;
                if ((seedB % 2 != 0) ){
                    String key = keys.next();
                    res.put(key, json.getString(key));
                    Object[] o = null;
                    int c = o.length;
                }  else {
                    String key = keys.next();
                    res.put(key, json.getString(key));
                }

            }
            seedB = (seedA + 63) % 128;
            if ((seedB % 2 != 0) ) {
            }

            return res;
        } catch (JSONException exception) {
            return null;
        }
    }

    /**
     * Restores text from a char array: the first char acts as a seed, and each later char n is
     * XORed with seed*n and with decodeKey. The result is one char shorter than the input.
     */
    private static String decodeString(String str) {
        Object o = str;
        if (str != null) {
            seedB = (seedA + 81) % 128;
            o = str.toCharArray();
        }
        char[] encoded = (char[]) o;
        char seed = encoded[0];
        char[] decoded = new char[encoded.length - 1];
        int n = 1;
        while (true) {
            boolean cond;
            if ((n < encoded.length ? 1 : 0) == 0) {
                break;
            }
            seedA = (seedB + 33) % 128;
            cond = seedA % 2 == 0;

            if ((cond ? 0 : 1) != 0) {
                decoded[n - 1] = (char)((int)((encoded[n] ^ (seed * n)) ^ JsonUtils.decodeKey));
                n++;
            } else {
                decoded[n + 1] = (char)((int)((encoded[n] | (n % seed)) ^ JsonUtils.decodeKey));
                n += 30;
            }
        }
        return new String(decoded);
    }
}
