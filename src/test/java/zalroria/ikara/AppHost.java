package zalroria.ikara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;
import zalroria.ikara.v2.R;

/**
 * What the device and the network give the app under Robolectric: the backend stand-in on
 * 127.0.0.1 (reached through RemoteApi's own offline setting), mounted external storage, and a
 * MediaPlayer that plays any source.
 */
public final class AppHost {
	public static BackendServer server;

	public static BackendServer start() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		}
		RemoteApi.offlineMode = true;
		RemoteApi.devUrl = server.url();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(30000, 0);
			}
		});
		return server;
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean waitFor(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.holds();
	}

	/** The whole content at a URL (a file: or the stand-in's http: address). */
	public static byte[] read(URL url) throws Exception {
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	/** Queues the app's background jobs for the test to run, one at a time, until overrideExecutor(null). */
	public static LinkedList<Runnable> holdBackgroundJobs() {
		final LinkedList<Runnable> jobs = new LinkedList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable job) {
				jobs.add(job);
			}
		});
		return jobs;
	}

	/** Picks the row with the given item id in the list of the dialog on top. */
	public static void pick(long id) {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItemIdAtPosition(i) == id) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, id);
				return;
			}
		}
		fail("no menu row " + id);
	}

	/**
	 * Gives a song row (made when missing) a built-in lyric URL, as earlier versions kept them, and
	 * a plain lyric of the user's, "mine", selected on it.
	 */
	public static void storeWithOwnLyric(long songId) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put("lyricurl", "built-in.xml");
		row.put("selectedlyric", "mine");
		if (resolver.update(IkaraContentProvider.SONGS_URI, row, "_id = ?", new String[] { String.valueOf(songId) }) == 0) {
			row.put("_id", songId);
			row.put("songname", "x");
			row.put("singername", "x");
			row.put("status", 1);
			resolver.insert(IkaraContentProvider.SONGS_URI, row);
		}
		ContentValues lyric = new ContentValues();
		for (String column : new String[] { "privateid", "openningno", "totalrating", "ratingcount", "type", "date" }) {
			lyric.put(column, 0);
		}
		lyric.put("song", songId);
		lyric.put("key", "mine");
		lyric.put("ownerid", "me");
		lyric.put("content", "la la la");
		resolver.insert(IkaraContentProvider.LYRICS_URI, lyric);
	}

	public interface Condition {
		boolean holds();
	}
}
