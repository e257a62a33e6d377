/*
 * Supplies the fields that an object-field scan walks, by asking the owning integration's agent
 * for each object's fields with the flag set to true.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class NativeAdFieldGetter implements FieldGetter {
	private FacebookNativeAdIntegration owner;

	NativeAdFieldGetter(FacebookNativeAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public final Field[] get(Object x) {
		return owner.getAgent().getFields(x, true);
	}
}
