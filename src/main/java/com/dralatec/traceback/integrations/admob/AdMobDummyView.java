package com.dralatec.traceback.integrations.admob;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;

/**
 * Checker of the field search for the AdMob ad's type name: a String field that holds a value.
 */
final class AdMobDummyView implements ObjectFieldChecker {

    @Override
    public boolean check(ObjectField objectField) {
        return objectField.getField().getType().equals(String.class) && objectField.getValue() != null;
    }

    // Hands the search every field that an object's class declares.
    static final class AdMobDummyViewFactory implements FieldGetter {
        @Override
        public Field[] get(Object object) {
            return object.getClass().getDeclaredFields();
        }
    }
}
