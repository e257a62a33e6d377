/*
 * Supplies field lists for the agent's reflective searches by asking the integration's agent for
 * the object's fields with the flag set to true.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AgentFieldGetter implements FieldGetter {
    private NativeAdIntegration parentIntegration;

    AgentFieldGetter(NativeAdIntegration nativeAdIntegration) {
        parentIntegration = nativeAdIntegration;
    }

    @Override
    public final Field[] get(Object object) {
        return parentIntegration.getAgent().getFields(object, true);
    }
}
