/*
 * Runs MainActivity's startup work off the UI thread. It first prepares storage and creates the
 * app directory and its recordings subdirectory, then initializes the app. Next it copies stored
 * preference values into MainActivity's static fields, such as the instruction-shown flags and
 * totalRecordingCounter. Last, it calls AppUtils.completeStartup.
 */
package zalroria.ikara.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;

import zalroria.ikara.common.AppUtils;

final class StartupTask extends AsyncTask {
	final MainActivity activity;

	@Override
	protected final Object doInBackground(final Object... params) {
		AppUtils.initStorage(activity);
		// create app directory if it is not created
		new File(MainActivity.appStorageDir).mkdirs();
		// "recordings" is appended directly, so appStorageDir must end with a path separator to
		// get a subdirectory.
		new File(MainActivity.appStorageDir + "recordings").mkdirs();
		AppUtils.initApp(activity);

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// The keys have the "instruction" plus resource id form that NewFeaturesDialog.showOnce
		// writes.
		MainActivity.instructionOneShown = preferences.getBoolean(
				"instruction2131296421", false);
		MainActivity.instructionTwoShown = preferences.getBoolean(
				"instruction2131296422", false);
		MainActivity.instructionThreeShown = preferences.getBoolean(
				"instruction2131296424", false);
		MainActivity.totalRecordingCounter = preferences.getInt(
				"totalRecordingCounter", 0);

		// This call passes the static MainActivity.instance, not the activity field.
		AppUtils.completeStartup(MainActivity.instance);
		return null;
	}

	StartupTask(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	// package-visible entry point for MainActivity
	StartupTask(final MainActivity activity, final byte marker) {
		// The marker argument is ignored, and construction is the same as the one-argument
		// constructor.
		this(activity);
	}
}
