package com.dralatec.traceback.integrations.admob;

import android.content.Intent;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;

/**
 * Checker of the field search for the rewarded video's Intent: an Intent field that holds a value.
 */
final class AdMobRewardedVideoDummyIntent implements ObjectFieldChecker {

    @Override
    public boolean check(ObjectField objectField) {
        return objectField.getField().getType().equals(Intent.class) && objectField.getValue() != null;
    }

    // Hands the search every field that an object's class declares.
    static final class AdMobRewardedVideoDummyIntentFactory implements FieldGetter {
        @Override
        public Field[] get(Object object) {
            return object.getClass().getDeclaredFields();
        }
    }
}
