/*
 * Tests AppUtils in two groups. At activity start it checks the update offer and download, and the
 * per-device recording settings, both driven by fields set on AppHost.server before MainActivity
 * is built. Without an activity it checks parsing of plain lyrics, turning synced lyrics into
 * timed lines, and merging edited lyrics with the old sync times. Tests that change the server's
 * fields restore them in finally blocks, so later tests see the defaults.
 */
package zalroria.ikara.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.serializable.SpecialDevice;
import zalroria.ikara.ui.MainActivity;

@RunWith(IkaraTestRunner.class)
public class AppUtilsTest {

	@Before
	public void setUp() throws Exception {
		// The server must be running before any test builds MainActivity.
		AppHost.start();
	}

	@Test
	public void newerVersionIsOfferedAtStartAndDownloadedWhenAccepted() throws Exception {
		AppHost.server.latestVersion = "2.1";
		AppHost.server.latestVersionCode = 21;
		// the update is a package of this app: the resource package the build makes
		Properties config = new Properties();
		// The build's test config on the class path names the resource package it produced. That
		// file is served as the update.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		AppHost.server.apkFile = new File(config.getProperty("android_resource_apk"));
		try {
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(AppHost.waitFor(new AppHost.Condition() {
				public boolean holds() {
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					// The offer is recognised by its message containing the version name "2.1".
					return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains("2.1");
				}
			}, 30000));
			// Accepting the offer with the positive button starts the download.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final Intent[] started = { null };
			assertTrue(AppHost.waitFor(new AppHost.Condition() {
				public boolean holds() {
					Intent intent = shadowOf(activity).getNextStartedActivity();
					// Started activities are consumed until one with ACTION_VIEW comes up. The
					// one-element array carries it out of the anonymous class.
					while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
						intent = shadowOf(activity).getNextStartedActivity();
					}
					started[0] = intent;
					return intent != null;
				}
			}, 30000));
			// The download is handed to a viewer as a package archive. It sits at
			// Download/iKara.apk on external storage, and its bytes must match the served file.
			assertEquals("application/vnd.android.package-archive", started[0].getType());
			File apk = new File(Environment.getExternalStorageDirectory(), "Download/iKara.apk");
			assertEquals(apk.getPath(), started[0].getData().getPath());
			assertTrue(Arrays.equals(Files.readAllBytes(AppHost.server.apkFile.toPath()), Files.readAllBytes(apk.toPath())));
		} finally {
			AppHost.server.latestVersion = "1.0";
			AppHost.server.latestVersionCode = 1;
		}
	}

	@Test
	public void recordingSettingsOfThisDeviceComeFromTheServerAtStart() throws Exception {
		SpecialDevice device = new SpecialDevice();
		// The entry is keyed by Build.MODEL so that it matches the device the test runs as.
		device.model = Build.MODEL;
		device.rate = 16000;
		device.timeInterval = 2400;
		AppHost.server.devices.put(Build.MODEL, device);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		try {
			// The settings arrive after start, so this polls until the rate of 16000 appears.
			assertTrue(AppHost.waitFor(new AppHost.Condition() {
				public boolean holds() {
					SpecialDevice special = AppUtils.getSpecialDevice(activity);
					return special != null && Integer.valueOf(16000).equals(special.rate);
				}
			}, 30000));
			assertEquals(Integer.valueOf(2400), AppUtils.getSpecialDevice(activity).timeInterval);
		} finally {
			AppHost.server.devices.remove(Build.MODEL);
			// later tests record with the usual settings
			AppUtils.completeStartup(activity);
		}
	}

	@Test
	public void plainTextBecomesOneLineARowWithWordsKeepingTheirSpaces() {
		// Spaces stay on the word before them: the double space remains inside "Paper  ". Joining
		// the second line's three words gives back the original text.
		Lyrics lyrics = AppUtils.parseLyrics("Paper  lanterns low\nover the street");
		assertEquals(2, lyrics.lines.size());
		assertEquals(3, lyrics.lines.get(0).words.size());
		assertEquals("Paper  ", lyrics.lines.get(0).words.get(0).text);
		assertEquals("low", lyrics.lines.get(0).words.get(2).text);
		assertEquals("over the street", lyrics.lines.get(1).words.get(0).text
				+ lyrics.lines.get(1).words.get(1).text + lyrics.lines.get(1).words.get(2).text);
		// Plain text carries no timing, so the start times are null.
		assertNull(lyrics.lines.get(1).words.get(0).getStartTime());
	}

	@Test
	public void syncedLyricsBecomeTimedLinesWithWordTimesFromTheLineStart() {
		Lyrics lyrics = AppUtils.fromJson(Lyrics.class, "{\"lines\":["
				+ "{\"sex\":\"m\",\"words\":[{\"text\":\"Paper \",\"startTime\":2.0},{\"text\":\"low\",\"startTime\":2.5}]},"
				+ "{\"sex\":\"f\",\"words\":[{\"text\":\"over \",\"startTime\":3.5},{\"text\":\"street\",\"startTime\":4.0}]},"
				+ "{\"sex\":\"b\",\"words\":[{\"text\":\"glow\",\"startTime\":9.0}]}]}");
		ArrayList<Line> lines = AppUtils.toLines(AppUtils.convertLyrics(lyrics));
		assertEquals(3, lines.size());
		Line first = lines.get(0);
		// A line starts at its first word's absolute time, and word times count from there: 2.0
		// becomes 0 and 2.5 becomes 0.5.
		assertEquals(2.0f, first.start, 0.001f);
		assertEquals(0f, first.line.get(0).start, 0.001f);
		assertEquals(0.5f, first.line.get(0).end, 0.001f);
		assertEquals(0.5f, first.line.get(1).start, 0.001f);
		// the last word lasts until the next line starts
		assertEquals(3.5f, first.end, 0.001f);
		// The last word ends at 3.5 - 2.0 = 1.5 from the line start.
		assertEquals(1.5f, first.line.get(1).end, 0.001f);
		// but is held at most two seconds
		assertEquals(6.0f, lines.get(1).end, 0.001f);
		// The last line has no next line: its only word starts at 9.0 and is held two seconds, to
		// 11.0. The second line likewise ends at 4.0 + 2 = 6.0 rather than at 9.0.
		assertEquals(11.0f, lines.get(2).end, 0.001f);
		// The sex letters m, f and b become the genders male, female and both.
		assertEquals("male", first.renderOptions.gender);
		assertEquals("female", lines.get(1).renderOptions.gender);
		assertEquals("both", lines.get(2).renderOptions.gender);
		// formatTime takes milliseconds: 75000 ms is 1 min 15 s, shown as "01:15".
		assertEquals("01:15", AppUtils.formatTime(75000));
	}

	@Test
	public void editedLyricsKeepTheSyncTimesAndSexOfUnchangedWords() {
		Lyrics old = AppUtils.parseLyrics("Paper lanterns low\nover the street");
		old.lines.get(0).sex = "f";
		old.lines.get(0).words.get(0).setStartTime(2.0f);
		old.lines.get(0).words.get(1).setStartTime(2.5f);
		old.lines.get(0).words.get(2).setStartTime(3.0f);
		old.lines.get(1).words.get(0).setStartTime(4.0f);
		Lyrics edited = AppUtils.parseLyrics("Paper candles low\nover the street\nnew line");
		// The edited lyrics object itself is returned, with old times and sex copied into it.
		assertSame(edited, AppUtils.mergeLyrics(old, edited));
		assertEquals("f", edited.lines.get(0).sex);
		assertEquals(2.0f, edited.lines.get(0).words.get(0).getStartTime(), 0.001f);
		// The changed word "candles" loses its time, while "Paper" and "low" keep 2.0 and 3.0.
		assertNull(edited.lines.get(0).words.get(1).getStartTime());
		assertEquals(3.0f, edited.lines.get(0).words.get(2).getStartTime(), 0.001f);
		assertEquals(4.0f, edited.lines.get(1).words.get(0).getStartTime(), 0.001f);
		// The added third line has no counterpart, so it has no times.
		assertNull(edited.lines.get(2).words.get(0).getStartTime());
		Lyrics fresh = AppUtils.parseLyrics("la la");
		// With no old lyrics the new ones are returned as they are.
		assertSame(fresh, AppUtils.mergeLyrics(null, fresh));
	}
}
