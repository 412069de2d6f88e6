package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook user: the signed-in user's properties, kept as a JSON object as the
 * Graph API returns them.
 */
public class GraphUser {
	private final JSONObject properties;

	public GraphUser(JSONObject properties) {
		this.properties = properties;
	}

	public String getId() {
		return properties.optString("id");
	}

	public String getName() {
		return properties.optString("name");
	}

	public String getLink() {
		return properties.optString("link");
	}

	public JSONObject getLocation() {
		return properties.optJSONObject("location");
	}

	public Object getProperty(String name) {
		return properties.opt(name);
	}
}
