/*
 * Drives a take's upload through MainActivity. take writes a random file and saves a Recording row
 * at status 2. uploadFromPlayer opens the take in the player and sends the upload form, and
 * waitForUpload polls until the row reaches status 4 or the upload stops at status 2. A
 * TextWatcher attached in setUp records every text the player's status view shows; assertUploaded
 * reads the percentages from it. Other tests check the Content-Type chosen for each file name, and
 * check that three failure paths leave status 2. RemoteApi's static URLs are changed by the
 * failure test and restored where they matter.
 */
package zalroria.ikara.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.amazonaws.Request;
import com.amazonaws.handlers.RequestHandler2;

import backend.BackendServer;
import zalroria.ikara.AppHost;
import zalroria.ikara.Codes;
import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.adapter.RecordingAdapter;
import zalroria.ikara.serializable.Effects;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.ui.UploadRecordingDialog;
import zalroria.ikara.v2.R;

/**
 * Upload of a take from the player's menu: the file goes to the S3-style endpoint or to the best
 * server, the player shows the %, then the take is registered.
 */
@RunWith(IkaraTestRunner.class)
public class UploadTest {
	private BackendServer server;
	private MainActivity activity;
	private final List<String> statusTexts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = AppHost.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A dialog shown at start is closed so that the form opened later is the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		// no upload running (the index is static)
		activity.setUploadProgress(-1, null);
		// The watcher is attached before any upload, so every status text from the first
		// percentage to the final clear is collected. JUnit makes a fresh instance per test, so
		// the list starts empty each time.
		TextView status = (TextView) activity.getMainFragment().findViewById(R.id.textViewStatus);
		status.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				statusTexts.add(s.toString());
			}
		});
	}

	@Test
	public void uploadsToS3AndRegistersTake() throws Exception {
		Recording rec = take(300000);
		uploadFromPlayer(rec, false);
		waitForUpload(rec);
		// An upload to the S3-style endpoint lands under /ikara/recordings/, keeping the local
		// file name.
		assertEquals(server.url() + "/ikara/recordings/" + new File(rec.vocalUrl).getName(), rec.onlineVocalUrl);
		assertUploaded(rec);
		// the form keeps name, message and the server choice for next time
		UploadRecordingDialog next = new UploadRecordingDialog(activity, rec);
		assertEquals("Lan", ((EditText) next.findViewById(R.id.yourName)).getText().toString());
		assertEquals("Tặng mẹ", ((EditText) next.findViewById(R.id.message)).getText().toString());
		// The box stays unchecked because this upload did not pick the best server.
		assertFalse(((CheckBox) next.findViewById(R.id.checkBoxBestServer)).isChecked());
		// Download on the take's Recordings row saves the file just uploaded
		RecordingAdapter rows = new RecordingAdapter(activity);
		rows.setRecordings(new ArrayList<Recording>(Arrays.asList(rec)));
		rows.getView(0, null, new ListView(activity)).findViewById(R.id.downloadButton).performClick();
		// The download is saved as recordings/<recordingId>.mp3. The test polls until its length
		// equals the local file's, then compares the bytes.
		final File saved = new File(MainActivity.appStorageDir + "recordings/" + rec.recordingId + ".mp3");
		final long length = new File(rec.vocalUrl).length();
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return saved.length() == length;
			}
		}, 10000));
		assertArrayEquals(AppHost.read(new File(rec.vocalUrl).toURI().toURL()), AppHost.read(saved.toURI().toURL()));
	}

	@Test
	public void uploadsToBestServerAndRegistersTake() throws Exception {
		Recording rec = take(200000);
		uploadFromPlayer(rec, true);
		waitForUpload(rec);
		// The best-server path gives a URL under /uploads/.
		assertTrue(rec.onlineVocalUrl, rec.onlineVocalUrl.startsWith(server.url() + "/uploads/"));
		assertUploaded(rec);
	}

	@Test
	public void contentTypeFollowsFileName() throws Exception {
		// Each request the S3 client sends adds its Content-Type header; the observer counts the
		// notifications.
		final List<String> types = Collections.synchronizedList(new ArrayList<String>());
		final int[] done = { 0 };
		RecordingUploader uploader = new RecordingUploader(activity);
		uploader.s3Client.addRequestHandler(new RequestHandler2() {
			@Override
			public void beforeRequest(Request<?> request) {
				types.add(request.getHeaders().get("Content-Type"));
			}
		});
		uploader.addObserver(new Observer() {
			public void update(Observable observable, Object data) {
				done[0]++;
			}
		});
		// The names cover upper case with surrounding spaces (" Take.WAV " gives audio/wav), a
		// name that is only an extension, and .json, which gives text/plain. The types are
		// compared in upload order.
		String[] names = { ".mp3", " Take.WAV ", "notes.docx", "page.shtml", "cover.jpg", "app.json", "all.zip" };
		Recording rec = take(1000);
		for (String name : names) {
			uploader.upload(rec, "recordings", name);
		}
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				// The wait ends once seven notifications arrive, one per name. Its result is not
				// asserted; the list comparison below fails if a request is missing.
				return done[0] == 7;
			}
		}, 60000);
		assertEquals(Arrays.asList("audio/mpeg3", "audio/wav", "application/msword", "text/html", "image/jpeg",
				"text/plain", "application/zip"), types);
	}

	@Test
	public void failedUploadShowsErrorAndKeepsStatus2() throws Exception {
		// Port 0 takes a free port, and closing the socket leaves an address where connections are
		// refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String down = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		// the S3-style endpoint is down
		RemoteApi.devUrl = down;
		assertFailed(take(1000), false);
		// the best server answers with an error
		RemoteApi.devUrl = server.url() + "/missing";
		assertFailed(take(1000), true);
		// the file is up but registering the take fails
		RemoteApi.devUrl = server.url();
		// baseUrl is static, so it is saved here and restored in finally.
		String baseUrl = RemoteApi.baseUrl;
		RemoteApi.baseUrl = down;
		try {
			Recording rec = take(1000);
			uploadFromPlayer(rec, false);
			AppHost.waitFor(new AppHost.Condition() {
				public boolean holds() {
					// The wait ends when the failure toast shows.
					return activity.getString(R.string.failedUploadRecording).equals(ShadowToast.getTextOfLatestToast());
				}
			}, 60000);
			assertEquals(activity.getString(R.string.failedUploadRecording), ShadowToast.getTextOfLatestToast());
			assertEquals(2, rec.status);
			assertEquals(2, storedStatus(rec));
		} finally {
			RemoteApi.baseUrl = baseUrl;
		}
	}

	private void assertFailed(Recording rec, boolean bestServer) throws Exception {
		// Clearing earlier dialogs keeps an old one from being taken for the error dialog.
		ShadowAlertDialog.reset();
		uploadFromPlayer(rec, bestServer);
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return !MainActivity.isUploading();
			}
		}, 60000);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(error);
		assertEquals(activity.getString(R.string.upload_failure_title), shadowOf(error).getTitle().toString());
		assertEquals(2, rec.status);
		assertEquals(2, storedStatus(rec));
		// A failed upload leaves no online URL on the take.
		assertNull(rec.onlineVocalUrl);
	}

	// The file is online, the take registered with the form's name and message, the player
	// showed the % rising to 100 and then cleared it
	private void assertUploaded(Recording rec) throws Exception {
		// The bytes fetched from the online URL must equal the local file.
		assertArrayEquals(AppHost.read(new File(rec.vocalUrl).toURI().toURL()), AppHost.read(new URL(rec.onlineVocalUrl)));
		assertNotNull(rec.recordingId);
		String page = new String(AppHost.read(new URL(rec.onlineRecordingUrl)), "UTF-8");
		assertTrue(page, page.contains("Lan") && page.contains("Tặng mẹ") && page.contains(rec.onlineVocalUrl));
		assertEquals(4, storedStatus(rec));
		List<Integer> percents = new ArrayList<Integer>();
		for (String text : statusTexts) {
			if (text.startsWith("Đang gửi bài thu âm: ")) {
				// A progress text is the 21-character prefix, a number and one trailing character,
				// so ": 42%" at the end yields 42.
				percents.add(Integer.valueOf(text.substring(21, text.length() - 1)));
			}
		}
		// More than two readings make percents.get(1) and the one before last distinct from the
		// ends.
		assertTrue(statusTexts.toString(), percents.size() > 2);
		for (int i = 1; i < percents.size(); i++) {
			assertTrue(statusTexts.toString(), percents.get(i - 1) <= percents.get(i));
		}
		// A reading below 100 early and one above 0 late show progress in between, not just 0 then
		// 100.
		assertTrue(statusTexts.toString(), percents.get(1) < 100 && percents.get(percents.size() - 2) > 0);
		assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
		// The last status text is empty: the player cleared it.
		assertEquals("", statusTexts.get(statusTexts.size() - 1));
	}

	// Until the take is registered, or the upload has failed
	private void waitForUpload(final Recording rec) throws Exception {
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				// Status 2 with no upload running counts as a failure, so the wait ends early and
				// the assertion below reports it.
				return rec.status == 4 || (rec.status == 2 && !MainActivity.isUploading());
			}
		}, 60000);
		assertEquals(4, rec.status);
	}

	private int storedStatus(Recording rec) {
		// The row is looked up by the _id that saveRecording returned in take.
		Cursor cursor = activity.getContentResolver().query(IkaraContentProvider.RECORDINGS_URI, null, "_id = ?",
				new String[] { String.valueOf(rec._id) }, null);
		cursor.moveToFirst();
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		cursor.close();
		return status;
	}

	private Recording take(int size) throws Exception {
		File dir = new File(MainActivity.appStorageDir + "recordings");
		dir.mkdirs();
		// Each take gets a fresh file name. Seeding Random with the size gives the same bytes for
		// the same size.
		File file = new File(dir, UUID.randomUUID() + ".mp3");
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		Recording rec = new Recording();
		rec.song = new Song();
		rec.song._id = 1001L;
		rec.song.songName = "Paper Lanterns on Copper Street";
		rec.song.singerName = "Mira Calloway";
		rec.song.songUrl = server.url() + "/songs/1001.mp3";
		rec.song.lyrics = new ArrayList<Lyric>();
		rec.effects = new Effects();
		rec.effects.musicVolume = 100;
		rec.effects.vocalVolume = 100;
		rec.recordingTime = new Date();
		rec.vocalUrl = file.getPath();
		// A take starts at status 2, the value a failed upload must leave unchanged.
		rec.status = 2;
		// The returned row id is what storedStatus queries.
		rec._id = AppUtils.saveRecording(activity, rec);
		return rec;
	}

	// Opens the take in the player, picks Upload in its menu and sends the form
	private void uploadFromPlayer(Recording rec, boolean bestServer) {
		activity.showRecording(rec);
		View menu = activity.getMainFragment().findViewById(R.id.menuButton);
		// An ACTION_UP touch on the menu button opens the menu, and pick chooses the upload item
		// by its code.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.pick(Codes.UPLOAD_RECORDING);
		// The form is taken to be the latest dialog once the menu item is picked.
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.yourName)).setText("Lan");
		((EditText) form.findViewById(R.id.message)).setText("Tặng mẹ");
		((CheckBox) form.findViewById(R.id.checkBoxBestServer)).setChecked(bestServer);
		// Clicking the upload button sends the form with the name, message and server choice set
		// above.
		form.findViewById(R.id.uploadButton).performClick();
	}
}
