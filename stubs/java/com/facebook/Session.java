package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Random;

/**
 * Stand-in for Facebook sign-in and feed publishing, with no network: the device's local user is
 * signed in (its id made once and kept), and feed posts are recorded in that user's preferences
 * ("feed", a JSON array).
 */
public class Session {
	private final SharedPreferences prefs;
	private final GraphUser user;

	private Session(SharedPreferences prefs, GraphUser user) {
		this.prefs = prefs;
		this.user = user;
	}

	public static Session openActiveSession(Context context) throws JSONException {
		SharedPreferences prefs = context.getSharedPreferences("facebook",
				Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
			prefs.edit().putString("id", id).commit();
		}
		JSONObject properties = new JSONObject();
		properties.put("id", id);
		properties.put("name", "Local user");
		properties.put("link", "http://www.facebook.com/" + id);
		properties.put("location", new JSONObject().put("name",
				Locale.getDefault().getDisplayCountry()));
		return new Session(prefs, new GraphUser(properties));
	}

	public GraphUser getUser() {
		return user;
	}

	public synchronized void publishFeed(Bundle params) throws JSONException {
		JSONObject post = new JSONObject();
		for (String key : params.keySet()) {
			post.put(key, params.get(key));
		}
		JSONArray feed = new JSONArray(prefs.getString("feed", "[]"));
		feed.put(post);
		prefs.edit().putString("feed", feed.toString()).commit();
	}
}
