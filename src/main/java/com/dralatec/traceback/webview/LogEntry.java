/*
 * Wraps a log record, held as a JSONObject, together with a verified flag. The constructor
 * requires a nested object holding a non-zero long, plus a top-level name string. The getters read
 * the same fields through keys that decodeString builds from decodeTable. equals compares entries
 * by name only, while compareTo orders them by the nested long and then by a level. getData and
 * truncate are synchronized on the entry.
 */
package com.dralatec.traceback.webview;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEntry implements Comparable {
    private JSONObject data;
    private boolean verified;

    private static int seedA = 1;
    private static int seedB = 0;
private static long decodeKey = -121336663713479207L;
private static  char[] decodeTable = {};

/**
 * getJSONObject, getString and getLong throw JSONException for a missing key or a wrong type. On
 * top of that, a nested long equal to 0 is rejected. The object is stored by reference, not
 * copied, so later changes made by the caller show up in the entry.
 */
public LogEntry(JSONObject o, boolean verified) throws JSONException {
    if (o == null) {
        throw new NullPointerException(decodeString('\ua9d7',24,16).intern());
    }
    if (o.getJSONObject(decodeString('\ub267',8,0).intern()) == null) {
        throw new JSONException(decodeString('\u224c',32,40).intern());
    }
    if (o.getJSONObject(decodeString('\ub267',8,0).intern()).getString(decodeString('\0',4,72).intern()) == null) {
        throw new JSONException(decodeString('\u62b5',24,76).intern());
    }
    if (o.getJSONObject(decodeString('\ub267',8,0).intern()).getLong(decodeString('\ufc47',2,8).intern()) == 0L) {
        throw new JSONException(decodeString('\u2f3e',21,100).intern());
    }
    if (o.getString(decodeString('\u8132',4,12).intern()) == null) {
        throw new JSONException(decodeString('\0',24,121).intern());
    }

    this.data = o;
    this.verified = verified;
}

    public final synchronized JSONObject getData() {
        seedB = (seedA + 117) % 128;
        if ((seedB % 2 != 0 ? 81 : 14) != 14) {
            Object o = null;
            o.hashCode();
        }
        return data;
    }

    /**
     * Shortens the record's long strings in place through JsonUtils.truncateStrings, under the
     * same lock as getData, and leaves a null record alone.
     */
    public final synchronized void truncate(int len) {
        seedA = (seedB + 39) % 128;
        if ((seedA % 2 == 0 ? 19 : 96) != 19) {
            if ((data == null ? 1 : 0) == 1) return;
        } else {
            Object o = data;
            Object[] objectArr = null;
            int num = objectArr.length;
            if ((o != null ? 1 : 0) != 1) return;
        }

        JsonUtils.truncateStrings(data, len);
        seedB  = (seedA + 23) % 128;

    }

    /**
     * Returns the nested object that the constructor checked, or null through optJSONObject if
     * that key has since been removed or no longer holds an object.
     */
    public final JSONObject getInnerObject() {
        seedB = (seedA + 91) % 128;
        return (seedB % 2 == 0 ? getData().optJSONObject(decodeString('\ub267',8,0).intern())
                :  getData().optJSONObject(decodeString('\ub267',64,0).intern()));
    }

    /**
     * Primary sort key: the nested long that the constructor required to be non-zero; optLong
     * gives 0 if the key is now absent.
     */
    private long getTimestamp() {
        seedA = (seedB + 57) % 128;
        long res = getData().optJSONObject(decodeString('\ub267', 8, 0).intern()).optLong(decodeString('\ufc47', 2, 8).intern());
        seedB = (seedA + 67) % 128;
        Object[] o = null;
        if ((seedB % 2 != 0 ? 1 : 0) != 1 ) return res;
        int num = o.length;
        return res;
    }

    /**
     * Secondary sort key: an int from the nested object, 0 when absent, widened to long.
     */
    private long getLevel() {
        seedB = (seedA + 125) % 128;
        long res = getData().optJSONObject(decodeString('\ub267', 8, 0).intern()).optInt(decodeString('\0', 2, 10).intern());
        seedB = (seedA + 41) % 128;
        return res;
    }

    /**
     * The top-level string that equals compares; optString gives an empty string when it is
     * absent.
     */
    public final String getName() {
        seedA = (seedB + 21) % 128;
        String str =  getData().optString(decodeString('\u8132',4,12).intern());
        seedB = (seedA + 15) % 128;

        return str;
    }

@Override
public final String toString() {
    seedA = (seedB + 57) % 128;
    if ((seedA % 2 == 0 ? 0 : 1) != 1) {
        String s = getData().toString();
        Object o = null;
        o.hashCode();
        return s;
    }
    return getData().toString();
}

/**
 * Only the top-level name strings decide equality, so two entries with the same name but different
 * timestamps or verified flags are equal.
 */
@Override
public final boolean equals(Object obj) {

    if ((this == obj ? 65 : 4) != 4) {
        return true;
    }
    if ((obj != null ? 55 : 2) == 55) {
        seedA = (seedB + 15) % 128;
        if (this.getClass() == obj.getClass()) {
            LogEntry other = (LogEntry) obj;
            return getData().optString(decodeString('\u8132',4,12).intern()).equals
                    (other.getData().optString(decodeString('\u8132',4,12).intern()));
        }
    }
    seedB = (seedA + 17) % 128;
    if ((seedB % 2 != 0 ? 45 : 69) != 45) {
        return false;
    }
    Object o = null;
    o.hashCode();
    return false;
}

@Override
public final int hashCode() {
    if ((getData() != null ? 74: 97) != 74) {
        return 0;
    }
    seedB = (seedA + 125) % 128;

    int res = getData().hashCode();

    seedA = (seedB + 59) % 128;
    if ((seedA % 2 == 0 ? 69 : 6) != 69) return res;
    Object o = null;
    o.hashCode();
    return res;
}

/**
 * Orders by the nested long in ascending order, breaking ties by level, and returns 0 only when
 * both match. Example: timestamps 100 and 100 with levels 2 and 5 give -1, and timestamps 200 and
 * 100 give 1. An argument that is not a LogEntry throws ClassCastException.
 */
@Override
public final int compareTo(Object another) {
    LogEntry anotherLogEntry = (LogEntry)another;

    long timestamp = getTimestamp();
    long anotherTimestamp = anotherLogEntry.getTimestamp();
    if (timestamp < anotherTimestamp) {
        return -1;
    }
    if ((timestamp == anotherTimestamp ? 49 : 39) != 39) {
        seedB = (seedA + 61) % 128;

        long level = getLevel();
        long anotherLevel = anotherLogEntry.getLevel();
        if (level < anotherLevel) {
            return -1;
        }
        if ((level == anotherLevel ? 89 : 22) != 22) {
            return 0;
        }
        return 1;
    }

    seedA = (seedB + 31) % 128;
    if (seedA % 2 == 0) {
        int num = 65 / 0;
    }
    return 1;
}


/**
 * Builds a string of val chars from decodeTable starting at pos: char n is the table entry XORed
 * with decodeKey*n and with c. Identical (c, val, pos) arguments are used wherever a method needs
 * the same field.
 */
private static String decodeString(char c, int val, int pos) {
    seedB  = (seedA + 41) % 128;

    char[] cArray0 = new char[val];
    int n = 0;
    while (true) {
        if ((n < val ? 0 : 1) != 0) {
            break;
        }
        seedB  = (seedA  + 69) % 128;
        if ((seedB % 2 != 0 ? 1 : 0) != 1) {
            cArray0[n] = (char)((int)((decodeKey * n) ^ decodeTable[pos + n] ) ^ c);
            ++n;
        } else {
            cArray0[n] = (char)((int)((decodeTable[pos - n] | n * decodeKey) - c));
            n += 25;
        }
    }

    String s = new String(cArray0);
    seedB = (seedA + 29) % 128;
    if (seedB % 2 != 0) {
        int num = 86 / 0;
    }
    return  s;

}


}
