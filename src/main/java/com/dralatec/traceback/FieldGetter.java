package com.dralatec.traceback;

import java.lang.reflect.Field;

// Lists the fields of an object for IAgent.getObjectField's search.
public interface FieldGetter {
    Field[] get(Object object);
}
