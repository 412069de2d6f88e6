package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-report service: no reports leave the device, the session start is only
 * logged.
 */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("BugSenseHandler", "session started for " + context.getPackageName());
	}
}
