// Stand-in for the Facebook SDK (an outside sign-in service); see Session for how it answers.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return json.optString("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getFirstName() {
		return json.optString("first_name");
	}
}
