// Stand-in for the Facebook SDK (an outside sign-in service); see Session for how it answers.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	protected final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
