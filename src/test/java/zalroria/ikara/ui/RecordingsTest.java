/*
 * Robolectric tests for the two recording lists: the user's own list on pager page 3 and the top
 * list on page 4. Each test first seeds takes, local ones as a WAV file plus a stored row and
 * server ones through RemoteApi against AppHost's server. It then launches MainActivity, finds the
 * ListView and drives row buttons, dialogs and scrolling. Background work is awaited by polling
 * with AppHost.waitFor, and the main looper is idled after dialog answers so posted list updates
 * land before the asserts. setUp must run first because it starts the host, picks the base URL and
 * creates the recordings folder.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class RecordingsTest {
	/**
	 * Time of the last server take, kept static so each new take lands at least a second after the
	 * one before, even one made by an earlier test in the same run.
	 */
	private static long clock;
	private Application app;
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
		RemoteApi.selectBaseUrl(app);
		// not the first launch of this version, so the stored takes stay
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(
				app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, false).commit();
		// Local takes write their WAV files into this folder, so it must exist before localTake
		// opens a FileOutputStream there.
		new File(MainActivity.appStorageDir + "recordings").mkdirs();
	}

	/** A take of song 1001 as the recorder leaves it: a WAV file and a row in the recordings table. */
	private Recording localTake(String name, int status) throws Exception {
		Recording take = new Recording();
		take.song = new Song();
		take.song._id = 1001L;
		take.song.songName = name;
		take.song.singerName = "Singer";
		take.recordingTime = new Date();
		take.bitRate = 44100;
		take.noChannels = 1;
		take.status = status;
		take.vocalUrl = MainActivity.appStorageDir + "recordings/" + name + ".wav";
		// one second of silence: 44.1 kHz 16-bit mono, the format the chunk-less header defaults to
		ByteBuffer wav = ByteBuffer.allocate(20 + 88200).order(ByteOrder.LITTLE_ENDIAN);
		// The header is 4 + 4 + 8 + 4 = 20 bytes, followed by 88200 data bytes (44100 samples of 2
		// bytes each). The RIFF size counts everything after its own 8 bytes: 20 + 88200 − 8 = 12
		// + 88200.
		wav.put("RIFF".getBytes()).putInt(12 + 88200).put("WAVEdata".getBytes()).putInt(88200);
		FileOutputStream out = new FileOutputStream(take.vocalUrl);
		out.write(wav.array());
		out.close();
		// Keeps the id the stored row got, so stored() and the list asserts can match this take by
		// _id.
		take._id = AppUtils.saveRecording(app, take);
		return take;
	}

	/** Registers the take on the server as the user's, as an upload does. */
	private Recording upload(Recording take) throws Exception {
		// Points the upload at a file the test server serves, which later becomes the row's online
		// MP3.
		take.onlineVocalUrl = AppHost.server.url() + "/songs/1001.mp3";
		RemoteApi.uploadRecording(app, take, "Me", "hello");
		return take;
	}

	private Recording serverTake() throws Exception {
		Recording take = new Recording();
		take.song = new Song();
		take.song._id = 1001L;
		// a second after the take before (times travel in whole seconds), so the top list's order is known
		take.recordingTime = new Date(Math.max(System.currentTimeMillis(), clock + 1000));
		clock = take.recordingTime.getTime();
		take.status = 4;
		return upload(take);
	}

	private void openRecordings(final int rows) throws Exception {
		activity = MainActivityTest.launch();
		activity.pager.setCurrentItem(3);
		list = (ListView) MainActivity.recordingListFragment.findViewById(R.id.listView1);
		// The waitFor result is ignored here; the equality check below fails both on a timeout and
		// when more rows arrived than expected.
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() >= rows;
			}
		}, 10000);
		assertEquals(rows, list.getAdapter().getCount());
	}

	private Recording row(int position) {
		return (Recording) list.getAdapter().getItem(position);
	}

	private View rowView(int position) {
		// A null convertView makes the adapter build a fresh view that is not on screen; checks of
		// what the user sees use list.getChildAt instead.
		return list.getAdapter().getView(position, null, list);
	}

	private AlertDialog delete(int position) {
		rowView(position).findViewById(R.id.deleteButton).performClick();
		// The click builds the confirmation dialog, so the latest AlertDialog is the one for this
		// row.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the button posted, such as the list refresh, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean stored(Recording take) {
		Cursor cursor = app.getContentResolver().query(IkaraContentProvider.RECORDINGS_URI, null, "_id = ?",
				new String[] { String.valueOf(take._id) }, null);
		// moveToFirst is false on an empty cursor, so false means no stored row has this id.
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	private String startedUrl(int button, int position) {
		rowView(position).findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activity started by this click.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IkaraWebActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void listsLocalTakesNewestFirstThenTheServerTakes() throws Exception {
		AppHost.storeWithOwnLyric(1001L);
		Recording wav = localTake("wav", 0);
		// the app was closed while this one was compressing
		Recording interrupted = localTake("interrupted", 1);
		Recording mp3 = localTake("mp3", 2);
		Recording both = upload(localTake("both", 4));
		// Saves the take again so the stored row includes what upload changed on it.
		AppUtils.saveRecording(app, both);
		Recording online = serverTake();
		// as on a slow device: the background jobs one at a time, the UI thread catching up after each
		LinkedList<Runnable> jobs = AppHost.holdBackgroundJobs();
		// The activity is built while its background jobs are held in the queue, and the loop
		// below releases them one by one.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (!jobs.isEmpty()) {
			jobs.removeFirst().run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.pager.setCurrentItem(3);
		list = (ListView) MainActivity.recordingListFragment.findViewById(R.id.listView1);
		// Five rows: four local takes and one server-only take; "both" is local and online but
		// counts once.
		assertEquals(5, list.getAdapter().getCount());

		// "both" is matched by recordingId and shows the server's MP3 URL, so it is listed as an
		// uploaded row.
		assertEquals(both.recordingId, row(0).recordingId);
		assertEquals(AppHost.server.url() + "/songs/1001.mp3", row(0).onlineMp3Recording);
		assertEquals(mp3._id, row(1)._id);
		assertEquals(interrupted._id, row(2)._id);
		assertEquals(wav._id, row(3)._id);
		assertEquals(online.recordingId, row(4).recordingId);
		// a local take's song has its stored lyrics beside the built-in one
		assertEquals(2, row(1).song.lyrics.size());
		assertEquals("mine", row(1).song.selectedLyric.key);
		// local rows: compress only while still a WAV; uploaded rows: edit only with a local file
		assertEquals(View.INVISIBLE, rowView(1).findViewById(R.id.compressButton).getVisibility());
		assertEquals(View.VISIBLE, rowView(2).findViewById(R.id.compressButton).getVisibility());
		assertEquals(View.VISIBLE, rowView(3).findViewById(R.id.compressButton).getVisibility());
		// A null button means the uploaded row uses a layout that has no compress button.
		assertNull(rowView(0).findViewById(R.id.compressButton));
		assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.editButton).getVisibility());
		assertEquals(View.INVISIBLE, rowView(4).findViewById(R.id.editButton).getVisibility());
		// a later status gets the uploaded row, also when a local row is recycled for it
		row(4).status = 5;
		// Recycling a local row's view for an uploaded row must still give a view that has a play
		// button.
		assertNotNull(list.getAdapter().getView(4, rowView(1), list).findViewById(R.id.playButton));

		rowView(0).findViewById(R.id.editButton).performClick();
		assertEquals(0, activity.pager.getCurrentItem());
		assertEquals(both._id, activity.getMainFragment().recording._id);
	}

	@Test
	public void localRowsCompressEditAndDelete() throws Exception {
		final Recording wav = localTake("wav", 0);
		Recording mp3 = localTake("mp3", 2);
		openRecordings(2);

		// wav is row 1 because mp3 was stored later and newer takes come first.
		rowView(1).findViewById(R.id.compressButton).performClick();
		assertEquals(1, row(1).status);
		// Conversion runs in the background, so this allows up to 20 seconds to reach status 2.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return row(1).status == 2;
			}
		}, 20000));
		assertEquals(wav.vocalUrl + ".mp3", row(1).vocalUrl);
		// the row on screen shows it converted
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.compressButton).getVisibility());

		rowView(0).findViewById(R.id.editButton).performClick();
		assertEquals(0, activity.pager.getCurrentItem());
		assertEquals(mp3._id, activity.getMainFragment().recording._id);

		// Cancel leaves both rows; confirming removes the stored row and deletes the file.
		answer(delete(0), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		answer(delete(0), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(stored(mp3));
		assertFalse(new File(mp3.vocalUrl).exists());
	}

	@Test
	public void uploadedRowsPlayOneAtATimeAndOpenTheirPages() throws Exception {
		serverTake();
		serverTake();
		openRecordings(2);
		PlayerView player = activity.getMainFragment();

		// Play hands this exact row object to the player, which then sets isPlaying on it.
		rowView(1).findViewById(R.id.playButton).performClick();
		assertSame(row(1), player.recording);
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return row(1).isPlaying;
			}
		}, 10000));
		// Starting row 0 stops row 1 at once, before row 0 reports playing.
		rowView(0).findViewById(R.id.playButton).performClick();
		assertFalse(row(1).isPlaying);
		assertSame(row(0), player.recording);
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return row(0).isPlaying;
			}
		}, 10000));
		View playButton = rowView(0).findViewById(R.id.playButton);
		// A second click on the playing row pauses it and sets its background back to the play
		// icon.
		playButton.performClick();
		assertFalse(row(0).isPlaying);
		assertEquals(R.drawable.play36p, shadowOf(playButton.getBackground()).getCreatedFromResId());

		String id = row(0).recordingId;
		String user = AppUtils.getUserId(activity);
		assertEquals("http://www.karaoke.example/like.jsp?id=" + id + "&userId=" + user, startedUrl(R.id.likeButton, 0));
		assertEquals("http://www.karaoke.example/comment.jsp?id=" + id + "&userId=" + user, startedUrl(R.id.commentButton, 0));
		assertEquals("http://www.karaoke.example/recording.jsp?id=" + id + "&userId=" + user, startedUrl(R.id.webButton, 0));

		rowView(0).findViewById(R.id.shareButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecordingDialog);
		rowView(0).findViewById(R.id.downloadButton).performClick();
		// A download is saved under the recordingId, and a non-empty file means it finished.
		final File file = new File(MainActivity.appStorageDir + "recordings/" + id + ".mp3");
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return file.length() > 0;
			}
		}, 10000));
	}

	@Test
	public void aLoadRightAfterATouchThatNoAppViewsStaysInThePage() throws Exception {
		activity = MainActivityTest.launch();
		RecordingView view = MainActivity.recordingListFragment;
		// With checkActivities on, starting an intent that no activity resolves would throw
		// instead of being recorded.
		shadowOf(app).checkActivities(true);
		// A touch just now, so the load that follows counts as coming right after it.
		view.lastTouchTime = new Date().getTime();
		new AdLinkWebViewClient(view).onLoadResource(view.webView, "data:text/html,ad");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deleteOffersThreeChoicesForATakeBothLocalAndOnline() throws Exception {
		Recording both = upload(localTake("both", 4));
		AppUtils.saveRecording(app, both);
		Recording twin = upload(localTake("twin", 4));
		AppUtils.saveRecording(app, twin);
		openRecordings(2);

		// Row 1 is "both", the older of the two takes, and its dialog offers a third button for
		// deleting only the local copy.
		AlertDialog choices = delete(1);
		assertEquals(activity.getString(R.string.deleteOnly),
				choices.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		answer(choices, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(stored(both));
		assertFalse(new File(both.vocalUrl).exists());
		assertEquals(2, list.getAdapter().getCount());
		// Once the local file is gone the row stays, but edit is hidden.
		assertEquals(View.INVISIBLE, rowView(1).findViewById(R.id.editButton).getVisibility());

		// now online only: yes or no, and yes deletes it on the server
		AlertDialog yesNo = delete(1);
		// With no local copy left, the neutral choice is hidden and the dialog is a plain yes/no.
		assertEquals(View.GONE, yesNo.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		answer(yesNo, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());

		answer(delete(0), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(stored(twin));
		assertFalse(new File(twin.vocalUrl).exists());
		// The server deletion runs in the background, so this polls page 0 of the user's server
		// list until it is empty; an exception counts as not yet.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				try {
					return RemoteApi.getRecordings(app, AppUtils.getUserId(app), 0).isEmpty();
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000));
	}

	@Test
	public void topRecordingsListTheNewestTopTakesWithTheirRowActions() throws Exception {
		Recording older = serverTake();
		Recording newer = serverTake();
		activity = MainActivityTest.launch();
		activity.pager.setCurrentItem(4);
		// The top list is the first child of the shared fragment's view.
		list = (ListView) MainActivity.sharedFragment.getChildAt(0);
		assertEquals(newer.recordingId, row(0).recordingId);
		assertEquals(older.recordingId, row(1).recordingId);
		// Top rows have no delete action.
		assertEquals(View.INVISIBLE, rowView(0).findViewById(R.id.deleteButton).getVisibility());

		rowView(1).findViewById(R.id.playButton).performClick();
		assertSame(row(1), activity.getMainFragment().recording);
		assertEquals("http://www.karaoke.example/comment.jsp?id=" + older.recordingId + "&userId="
				+ AppUtils.getUserId(app), startedUrl(R.id.commentButton, 1));
		// Here the web button opens the share link as intent data, not an IkaraWebActivity with a
		// url extra.
		rowView(1).findViewById(R.id.webButton).performClick();
		assertEquals(AppUtils.getShareRecordingLink(older, app),
				shadowOf(activity).getNextStartedActivity().getDataString());
		rowView(1).findViewById(R.id.shareButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecordingDialog);
		rowView(1).findViewById(R.id.downloadButton).performClick();
		final File file = new File(MainActivity.appStorageDir + "recordings/" + older.recordingId + ".mp3");
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return file.length() > 0;
			}
		}, 10000));
	}

	private void scrollToEnd() throws Exception {
		// The count is taken before scrolling, so the wait checks that a further page was added.
		final int count = list.getAdapter().getCount();
		list.setSelection(count - 1);
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() > count;
			}
		}, 10000));
	}

	private View shownPlayButton(int position) {
		// Maps an adapter position to a child on screen, for example first visible 20 and position
		// 24 give child 4.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.playButton);
	}

	/** Scrolled to the end, playing the next row up shows play again on the row that played. */
	private void playIconsFollowTheRowsOnScreen() throws Exception {
		// Needs at least 25 rows; idling lets the list lay out rows 23 and 24 before they are
		// looked up.
		list.setSelection(23);
		shadowOf(Looper.getMainLooper()).idle();
		shownPlayButton(24).performClick();
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return row(24).isPlaying;
			}
		}, 10000));
		// Starting row 23 must switch row 24's on-screen icon back to play.
		shownPlayButton(23).performClick();
		assertEquals(R.drawable.play36p, shadowOf(shownPlayButton(24).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.pause36p, shadowOf(shownPlayButton(23).getBackground()).getCreatedFromResId());
	}

	@Test
	public void bothListsLoadTheNextPageAtTheEnd() throws Exception {
		Recording[] takes = new Recording[25];
		for (int i = 0; i < takes.length; i++) {
			takes[i] = serverTake();
		}
		openRecordings(20);
		scrollToEnd();
		assertEquals(25, list.getAdapter().getCount());
		// Newest first, so takes[0], the oldest, is the last of 25 rows at position 24.
		assertEquals(takes[0].recordingId, row(24).recordingId);
		playIconsFollowTheRowsOnScreen();

		activity.pager.setCurrentItem(4);
		list = (ListView) MainActivity.sharedFragment.getChildAt(0);
		assertEquals(20, list.getAdapter().getCount());
		scrollToEnd();
		// Rows 0–19 hold takes[24] down to takes[5], so the next page starts with takes[4] at row
		// 20.
		assertEquals(takes[4].recordingId, row(20).recordingId);
		playIconsFollowTheRowsOnScreen();

		// Back, yes, and opened again in the same process: the top list starts at its first page
		activity.onBackPressed();
		// Confirming the exit dialog ends the activity, and a new one is built in the same
		// process.
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return !MainActivity.sharedFragment.loading;
			}
		}, 10000);
		list = (ListView) MainActivity.sharedFragment.getChildAt(0);
		// The new top list holds only its first page of 20 rows, not the 25 loaded before exit.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals(takes[24].recordingId, row(0).recordingId);
	}
}
