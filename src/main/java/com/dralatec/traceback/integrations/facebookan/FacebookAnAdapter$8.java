package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class FacebookAnAdapter$8 implements FieldGetter {
    private FacebookAnAdapter adapter;
    FacebookAnAdapter$8(final FacebookAnAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public final Field[] get(final Object o) {
        return this.adapter.getAgent().getFields(o, true);
    }
}
