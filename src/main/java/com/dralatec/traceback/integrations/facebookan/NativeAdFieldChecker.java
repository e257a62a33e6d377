/*
 * Accepts a reflected field only when its current value is a NativeAdBase. ViewRefRunnable uses it
 * to find the native ad referenced from a tracked view, and a null value fails the instanceof
 * test.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class NativeAdFieldChecker implements ObjectFieldChecker
{
    private NativeAdIntegration parent;


    NativeAdFieldChecker(NativeAdIntegration nativeAdIntegration) {
        parent = nativeAdIntegration;
    }

    @Override
    public final boolean check(ObjectField objectField) {
        return objectField.getField().getType() != null && objectField.getValue() != null && objectField.getValue() instanceof NativeAdBase;
    }
}
