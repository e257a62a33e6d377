package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists the fields, superclasses' included, of the objects met while searching an AdColony web view.
 */
final class WebViewListener implements FieldGetter {
	private AdColonyAdListener owner;

	WebViewListener(AdColonyAdListener owner) {
		this.owner = owner;
	}

	@Override
	public final Field[] get(Object object) {
		return owner.getAgent().getFields(object, true);
	}
}
