package com.dralatec.traceback;

import java.lang.reflect.Field;

// A field found on an object, read and written through reflection.
public interface ObjectField<T> {
    T getValue();
    void setValue(T value);
    Field getField();
}
