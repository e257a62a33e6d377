package com.dralatec.traceback.webview;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Searches an object graph by reflection for a field that passes an
 * {@link ObjectFieldChecker}, caching the trail of fields that led to it.
 */
public class FieldFinder {

    private Map<CacheKey, FieldTrail> cache;

    public FieldFinder() {
        cache = new HashMap<CacheKey, FieldTrail>();
    }

    /**
     * Find a field that meets the given criteria within an object.
     *
     * @param root The root object to search from
     * @param check An object that tests fields as they're discovered
     * @param getter An object that is capable of collecting and returning a
     * field array from objects as they're encountered
     * @param namespaces A list of namespaces whose objects are descended
     * into (an empty list lets every object be searched)
     * @param pauseMaxDepth The depth at which the search stops descending
     * @param followWeakReferences If <code>true</code>, non-null <code>WeakReference</code>
     * fields are followed into their referents
     * @param <T> The value type of the returned field
     * @return the matching field, or <code>null</code> if none was found
     */
    public final <T> ObjectField<T> findField(Object root, ObjectFieldChecker check,
                                              FieldGetter getter, List<String> namespaces, int pauseMaxDepth, boolean followWeakReferences) {
        CacheKey key = new CacheKey(root.getClass(), check.getClass(),
                getter.getClass(), namespaces, pauseMaxDepth, followWeakReferences);

        // Look for cached trail first
        FieldTrail trail = cache.get(key);
        ObjectField<T> found = null;
        if (trail != null) {
            found = findCached(root, trail);
            if (found != null) {
                if (passesCheck(check, found)) {
                    return found;
                }
            }

            // The cached trail no longer leads to a matching field; drop it.
            cache.remove(key);
        }

        trail = new FieldTrail();
        found = searchFields(root, check, getter, namespaces,
                pauseMaxDepth, 0, followWeakReferences, new HashSet<Object>(), trail);
        if (found != null) {
            cache.put(key, trail);
        }

        return found;
    }

    private static <T> ObjectField<T> findCached(Object from, FieldTrail trail) {
        try {
            Object obj = from;
            Field field = null;
            Object previous = null;
            for (Field f : trail.getFields()) {
                previous = obj;
                if (WeakReference.class.isAssignableFrom(f.getType())) {
                    obj = ((WeakReference)f.get(obj)).get();
                    field = f;
                } else {
                    obj = f.get(obj);
                    field = f;
                }
            }

            return TracebackManager.getInstance().wrapField(field, previous);
        } catch (Exception e) {
            LogUtils.LogError(decodeString("", new int[]{}, true).intern(),
                    decodeString("", new int[]{}, false).intern(), e);
            return null;
        }
    }

    private <T> ObjectField<T> searchFields(Object obj, ObjectFieldChecker checker,
                                            FieldGetter fieldGetter, List<String> namespaces, int pauseMaxDepth,
                                            int currentDepth, boolean followWeakReferences, Set<Object> previouslySeen,
                                            FieldTrail trail) {
        // Conditions when we want to pull back (won't search this object,
        // will not add it to the list of seen objects).
        //    They include:
        //        1) The depth limit has been reached
        //        2) The object is null
        //        3) The object is already in the previouslySeen Set
        //        4) The object is an Activity below the root
        if (currentDepth == pauseMaxDepth || obj == null
                || previouslySeen.contains(obj)
                || (currentDepth > 0 && obj instanceof Activity)) {
            return null;
        }

        previouslySeen.add(obj);

        try {
            for (Field field : fieldGetter.get(obj)) {
                try {
                    field.setAccessible(true);
                    trail.track(field);
                    ReflectedField<T> objectField = new ReflectedField<T>(field, obj);
                    if (passesCheck(checker, objectField)) {
                        return objectField;
                    }

                    ObjectField<T> fromRecursion = null;
                    if (field.get(obj) instanceof WeakReference
                            && ((WeakReference)field.get(obj)).get() != null
                            && followWeakReferences
                            && isSearchable(((WeakReference)field.get(obj)).get(), namespaces)) {
                        fromRecursion = searchFields(((WeakReference)field.get(obj)).get(),
                                checker, fieldGetter, namespaces, pauseMaxDepth,
                                currentDepth + 1, followWeakReferences,
                                previouslySeen, trail);
                    } else if (isSearchable(field.get(obj), namespaces)) {
                        fromRecursion = searchFields(field.get(obj), checker, fieldGetter,
                                namespaces, pauseMaxDepth,
                                currentDepth + 1, followWeakReferences,
                                previouslySeen, trail);
                    }

                    if (fromRecursion != null) {
                        return fromRecursion;
                    }
                    trail.untrack(field);
                } catch (IllegalAccessException e) {
                    LogUtils.LogError(decodeString("", new int[]{0, 19, 14, 7}, true).intern(),
                            decodeString("", new int[]{54, 7, 0, 7}, false).intern() + e.getLocalizedMessage());
                }
            }
        } catch (Throwable e) {
            LogUtils.LogError(decodeString("", new int[]{}, true).intern(),
                    decodeString("", new int[]{}, false).intern(), e);
        }

        return null;
    }

    private static boolean passesCheck(ObjectFieldChecker checker, ObjectField objectField) {
        boolean result = false;
        try {
            result = checker.check(objectField);
        } catch (Exception e) {
            // Do nothing
        }

        return result;
    }

    // Returns true when obj may be descended into: the namespace list is empty,
    // obj's class lies in one of the listed namespaces, or (depending on this
    // class's own name) obj shares this class's package.
    private static boolean isSearchable(Object obj, List<String> namespaces)
            throws IllegalAccessException {
        if (obj == null) {
            return false;
        } else if (namespaces.isEmpty()) {
            return true;
        }

        for (String namespace : namespaces) {
            if (namespace.equals("") && (obj.getClass().getPackage() == null ||
                            obj.getClass().getPackage().getName().equals(""))) {
                return true;
            } else if (!namespace.equals("") && obj.getClass().getName().startsWith(namespace)) {
                return true;
            }
        }

        if (!FieldFinder.class.getName().startsWith(decodeString("", new int[]{}, true).intern())) {
            if (FieldFinder.class.getPackage() == null && obj.getClass().getPackage() == null) {
                return true;
            }
            return FieldFinder.class.getPackage() != null &&
                    FieldFinder.class.getPackage().equals(obj.getClass().getPackage());
        }

        return false;
    }

    public final <T> ObjectField<T> wrap(Field field, Object onObject) {
        return new ReflectedField<T>(field, onObject);
    }

    final class FieldTrail {
        private List<Field> fields;

        private FieldTrail() {
            fields = new ArrayList<Field>();
        }

        final void track(Field field) {
            fields.add(field);
        }

        final void untrack(Field field) {
            fields.remove(field);
        }

        final List<Field> getFields() {
            return fields;
        }
    }

    final class CacheKey {
        private Class objectClass;
        private Class<? extends ObjectFieldChecker> checkerClass;
        private Class<? extends FieldGetter> getterClass;
        private List<String> namespaces;
        private int depth;
        private boolean followReferences;

        CacheKey(Class objectClass, Class<? extends ObjectFieldChecker> checkerClass,
                 Class<? extends FieldGetter> getterClass, List<String> namespaces, int depth, boolean followReferences) {
            this.objectClass = objectClass;
            this.checkerClass = checkerClass;
            this.getterClass = getterClass;
            this.namespaces = namespaces;
            this.depth = depth;
            this.followReferences = followReferences;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;

            CacheKey cacheKey = (CacheKey) object;

            if (depth != cacheKey.depth || followReferences != cacheKey.followReferences) return false;
            if (objectClass != null ? !objectClass.equals(cacheKey.objectClass) : cacheKey.objectClass != null)
                return false;
            if (checkerClass != null ? !checkerClass.equals(cacheKey.checkerClass) : cacheKey.checkerClass != null)
                return false;
            if (getterClass != null ? !getterClass.equals(cacheKey.getterClass) : cacheKey.getterClass != null)
                return false;
            return !(namespaces != null ? !namespaces.equals(cacheKey.namespaces) : cacheKey.namespaces != null);
        }

        @Override
        public final int hashCode() {
            int result = objectClass != null ? objectClass.hashCode() : 0;
            result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
            result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
            result = 31 * result + (namespaces != null ? namespaces.hashCode() : 0);
            result = 31 * result + depth;
            result = 31 * result + (followReferences ? 1 : 0);
            return result;
        }
    }

    final class ReflectedField<T> implements ObjectField<T> {
        private Field field;
        private Object target;

        ReflectedField(Field field, Object target) {
            this.field = field;
            this.target = target;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final T getValue() {
            T result = null;
            try {
                result = (T)field.get(target);
            } catch (Exception e) {
                // Do nothing, just return null
            }

            return result;
        }

        @Override
        public final void setValue(T value) {
            try {
                field.set(target, value);
            } catch (Exception e) {
                // If we can't write the value for some reason, just fail
                // silently.
            }
        }

        @Override
        public final Field getField() {
            return field;
        }
    }

    private static String decodeString(java.lang.String key, int[] params, boolean develop) {
        java.lang.String text = key;
        byte[] bytes;
        try {
            bytes = text == null ? null : text.getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }

        int start = params[0];
        int size = params[1];
        int shift = params[2];
        int offset = params[3];

        char[] table = charTable;
        char[] subArray = new char[size];
        System.arraycopy(table, start, subArray, 0, size);
        char[] decodedChars;
        if (bytes == null) {
            decodedChars = subArray;
        } else {
            decodedChars = new char[size];
            char prev = 0;
            for (int i = 0; i < size; i++) {
                if (bytes[i] != 1) {
                    decodedChars[i] = (char) ((subArray[i] << 1) - prev);
                } else {
                    decodedChars[i] = (char) ((subArray[i] << 1) + 1 - prev);
                }
                prev = decodedChars[i];
            }
        }
        if (offset > 0) {
            char[] tempArray = new char[size];
            System.arraycopy(decodedChars, 0, tempArray, 0, size);
            System.arraycopy(tempArray, 0, decodedChars, size - offset, offset);
            System.arraycopy(tempArray, offset, decodedChars, 0, size - offset);
        }
        if (develop) {
            char[] orderedArray = new char[size];
            for (int i = 0; i < size; i++) {
                orderedArray[i] = decodedChars[size - i - 1];
            }
            decodedChars = orderedArray;
        }
        if (shift > 0) {
            for (int i = 0; i < size; i++) {
                decodedChars[i] -= params[2];
            }
        }
        return new String(decodedChars);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    private static final char[] charTable = {};


}
