package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import org.json.JSONObject;

/**
 * Accepts the JSONObject field, met while searching an AdColony web view, that holds the ad's data.
 */
final class WebViewFilter implements ObjectFieldChecker {
	private AdColonyAdListener owner;

	WebViewFilter(AdColonyAdListener owner) {
		this.owner = owner;
	}

	@Override
	public final boolean check(ObjectField field) {
		return field.getField().getType().equals(JSONObject.class) && field.getValue() != null;
	}
}
