/*
 * Shared static helpers for the app: logging and toasts, a per-install user id, JSON through one
 * Gson instance, file, screen and network checks, startup steps, storing takes through the content
 * provider, song downloads and the lyric pipeline. Lyric text goes through parseLyrics into timed
 * XmlLines, mergeLyrics carries old timings and sexes onto an edited copy, and convertLyrics turns
 * them into the player's JSON Lines, which toLines reads back. completeStartup fills
 * specialDevice, which getSpecialDevice then returns; until it has run that value is null. Several
 * helpers that reach MainActivity run off the UI thread and post their UI work back to it.
 */
package zalroria.ikara.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.SongSyncTask;
import zalroria.ikara.TextStyle;
import zalroria.ikara.serializable.GetLastestVersionResponse;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.serializable.SpecialDevice;
import zalroria.ikara.serializable.Word;
import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.serializable.XmlWord;
import zalroria.ikara.ui.IkaraWebActivity;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

public final class AppUtils {

	private static final String TAG = "iKara";
	// seconds the last word of a line is held when the next line starts later
	private static final float LAST_WORD_TIME = 2f;
	/**
	 * One Gson instance serves every JSON call here; Gson instances can be shared between threads.
	 */
	private static Gson gson = new Gson();
	// recording settings of this device model, fetched at startup
	private static SpecialDevice specialDevice = null;

	public static void log(String message) {
		Log.d(TAG, message);
	}

	// the stack trace shows where the error was caught
	public static void logError() {
		Log.e(TAG, "error", new Throwable());
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static float measureText(Paint paint, String text) {
		return paint.measureText(text);
	}

	// made once for this installation and kept in the preferences
	public static synchronized String getUserId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.contains("userId")) {
			// commit() writes synchronously, so the id is stored before getString reads it back,
			// and synchronized keeps two threads from each making and storing a different id.
			prefs.edit().putString("userId", UUID.randomUUID().toString()).commit();
		}
		return prefs.getString("userId", null);
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(Class<T> type, String json) {
		return gson.fromJson(json, type);
	}

	public static <T> T fromJson(Class<T> type, Reader reader) {
		return gson.fromJson(reader, type);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String formatTime(int ms) {
		// Minutes do not wrap at an hour: 125000 ms gives "02:05", and 3725000 ms gives "62:05".
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	public static String formatSize(long size) {
		// Divides by 1048576, the bytes in a MiB: 1572864 bytes gives "1.50 MB".
		return String.format("%.2f MB", size / 1048576f);
	}

	public static void deleteDatabase(String name) {
		// Goes through the static MainActivity.instance, so that field must be set before this is
		// called.
		MainActivity.instance.deleteDatabase(name);
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static String readFile(File file) {
		StringBuilder text = new StringBuilder();
		try {
			// Lines are read as UTF-8 and each gets a "\n" back, so the result ends with a newline
			// even when the file did not; on an IOException the text read so far is returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append("\n");
			}
			reader.close();
		} catch (IOException e) {
			logError();
		}
		return text.toString();
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	// decodes only as many pixels as the given width needs
	public static Bitmap loadScaledBitmap(String fileName, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth without allocating pixels; the second decodes with
		// inSampleSize, e.g. 1000 px wide at width 480 gives 1000 / 480 = 2, half width, and a
		// picture narrower than width keeps factor 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, options.outWidth / width);
		return BitmapFactory.decodeFile(fileName, options);
	}

	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Runs off the UI thread, so the warning is posted to it
	public static void initStorage(final MainActivity activity) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showToastOnUiThread(activity, R.string.cannotAccessSdcard);
		}
	}

	// for callers off the UI thread
	public static void showToastOnUiThread(final Activity activity, final int resId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showToast(activity, resId);
			}
		});
	}

	// picks the server every request goes to
	public static void initApp(Context context) {
		RemoteApi.selectBaseUrl(context);
	}

	/**
	 * Runs off the UI thread: caches this device's recording settings and offers a newer version
	 * of the app when the server has one.
	 */
	public static void completeStartup(final MainActivity activity) {
		// Runs before the version check, so the device settings are cached whether or not an
		// update is offered.
		specialDevice = RemoteApi.getRecordingConfigure(activity);
		final GetLastestVersionResponse latest = RemoteApi.getLatestVersion(activity);
		try {
			// Only a versionCode strictly higher than the installed package's brings up the
			// dialog; a null answer offers nothing.
			if (latest != null && latest.versionCode > activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode) {
				// The dialog is built on the UI thread because this method runs off it; the apk
				// download starts only from the positive button.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("Đã có phiên bản iKara " + latest.version
								+ ".\nBạn có muốn tải về không?");
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new ApkDownloadTask(activity).execute(latest.url);
							}
						});
						builder.setNegativeButton(R.string.no, null);
						builder.show();
					}
				});
			}
		} catch (PackageManager.NameNotFoundException e) {
			logError();
		}
	}

	public static SpecialDevice getSpecialDevice(Context context) {
		return specialDevice;
	}

	/**
	 * Adds the recording, or replaces its row when it has an _id, and returns the row id.
	 */
	public static long saveRecording(Context context, Recording recording) {
		ContentValues values = new ContentValues();
		// A null _id leaves the provider to assign the row; the returned row id comes from the
		// insert result.
		values.put("_id", recording._id);
		values.put("recordingId", recording.recordingId);
		values.put("songId", recording.song._id);
		values.put("songName", recording.song.songName);
		values.put("singerName", recording.song.singerName);
		// The time is stored as text in this pattern, not as a number, so reading it back needs
		// the same pattern.
		values.put("recordingTime", new SimpleDateFormat("HH:mm dd/MM/yyyy").format(recording.recordingTime));
		values.put("vocalUrl", recording.vocalUrl);
		values.put("delay", recording.delay);
		values.put("status", recording.status);
		values.put("onlineVocalUrl", recording.onlineVocalUrl);
		values.put("onlineRecordingUrl", recording.onlineRecordingUrl);
		values.put("ownerId", recording.ownerId);
		values.put("totalrRating", recording.totalRating);
		values.put("ratingCount", recording.ratingCount);
		values.put("yourRating", recording.yourRating);
		values.put("bitRate", recording.bitRate);
		values.put("noChannel", recording.noChannels);
		values.put("playWithMusic", recording.playWithMusic);
		values.put("selectedLyric", recording.selectedLyric);
		values.put("effects", toJson(recording.effects));
		// The provider's insert must return a Uri whose text is just the row number, or parseLong
		// throws NumberFormatException.
		return Long.parseLong(context.getContentResolver()
				.insert(IkaraContentProvider.RECORDINGS_URI, values).toString());
	}

	// Called off the UI thread; the activity stores the song and refreshes the list on it
	public static void saveSong(final Context context, final Song song) {
		((MainActivity) context).runOnUiThread(new Runnable() {
			public void run() {
				((MainActivity) context).saveSongToDatabase(song, true);
			}
		});
	}

	public static void prepareSongMenu(MainActivity activity, Song song) {
		new SongSyncTask(activity, song).execute();
	}

	/**
	 * Downloads the song into appStorageDir, showing the percentage in song.counter while the
	 * caller keeps status 2. A finished song gets status 3, a failed one goes back to favorites.
	 */
	public static void downloadSong(final MainActivity activity, final Song song) {
		// The file is named by the song's _id alone, directly in appStorageDir.
		final String path = MainActivity.appStorageDir + song._id;
		// Run on THREAD_POOL_EXECUTOR so several downloads proceed at once instead of queuing on
		// AsyncTask's serial executor.
		new AsyncTask<Void, Integer, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				try {
					// A song without songUrl has it filled in from the server first.
					if (song.songUrl == null) {
						RemoteApi.refreshSong(activity, song);
					}
					URLConnection connection = new URL(song.songUrl).openConnection();
					// The size the server announces; the percentage below is measured against it.
					long length = connection.getContentLength();
					InputStream input = connection.getInputStream();
					OutputStream output = new FileOutputStream(path);
					byte[] buffer = new byte[8192];
					long total = 0;
					int count;
					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
						total += count;
						// Percentage of the announced length: 2,000,000 of 8,000,000 bytes gives
						// 25; total is a long, so total * 100 does not overflow int on large
						// files.
						publishProgress((int) (total * 100 / length));
					}
					output.close();
					input.close();
					return true;
				} catch (IOException e) {
					logError();
					return false;
				}
			}

			// Runs on the UI thread, so song.counter changes and the list refreshes there.
			protected void onProgressUpdate(Integer... values) {
				song.counter = values[0];
				MainActivity.songListFragment.refresh();
			}

			protected void onPostExecute(Boolean done) {
				if (done) {
					song.status = 3;
					song.localSongUrl = path;
				} else {
					song.status = 1;
					showToast(activity, "Tải bài hát " + song.songName + " không thành công.");
				}
				// Saved in both outcomes, so after the task the row holds status 3 or 1 rather
				// than the downloading state.
				activity.saveSongToDatabase(song, true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void deleteLocalSong(MainActivity activity, Song song) {
		new File(song.localSongUrl).delete();
	}

	public static void showSongStatus(Context context, Song song) {
		// Status 0, online only, shows no toast.
		if (song.status == 1) {
			showToast(context, "Bài hát " + song.songName + " có trong danh sách yêu thích.");
		} else if (song.status == 2) {
			showToast(context, "Đang tải bài hát " + song.songName + ": " + song.counter + "%");
		} else if (song.status == 3) {
			showToast(context, "Bài hát " + song.songName + " đã được tải về máy.");
		}
	}

	public static String getShareRecordingLink(Recording recording, Context context) {
		return "http://www.karaoke.example/recording.jsp?id=" + recording.recordingId
				+ "&userId=" + getUserId(context);
	}

	public static void showRecordingComments(Recording recording, Context context) {
		Intent intent = new Intent(context, IkaraWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.karaoke.example/comment.jsp?id="
				+ recording.recordingId + "&userId=" + getUserId(context));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * One XmlLine a text line; each word keeps the spaces after it, so the words of a line joined
	 * give the line back.
	 */
	public static Lyrics parseLyrics(String text) {
		Lyrics lyrics = new Lyrics();
		lyrics.lines = new ArrayList<XmlLine>();
		// \S+\s* takes a word with the whitespace after it, and spaces before a row's first word
		// are not kept: "  hello  world" gives "hello  " and "world".
		Pattern wordPattern = Pattern.compile("\\S+\\s*");
		// String.split drops trailing empty rows, but an empty or blank row inside the text
		// becomes a line with no words.
		for (String row : text.split("\n")) {
			XmlLine line = new XmlLine();
			line.words = new ArrayList<XmlWord>();
			Matcher matcher = wordPattern.matcher(row);
			while (matcher.find()) {
				XmlWord word = new XmlWord();
				word.text = matcher.group();
				line.words.add(word);
			}
			lyrics.lines.add(line);
		}
		return lyrics;
	}

	/**
	 * The edited lyrics take the sex of the line at the same place in the old lyrics, and the
	 * start time of each word that is still the same word at the same place.
	 */
	public static Lyrics mergeLyrics(Lyrics oldLyrics, Lyrics newLyrics) {
		if (oldLyrics == null) {
			return newLyrics;
		}
		// Only the places both lyrics share are matched; extra new lines and words keep their own
		// values.
		for (int i = 0; i < newLyrics.lines.size() && i < oldLyrics.lines.size(); i++) {
			XmlLine line = newLyrics.lines.get(i);
			XmlLine oldLine = oldLyrics.lines.get(i);
			line.sex = oldLine.sex;
			for (int j = 0; j < line.words.size() && j < oldLine.words.size(); j++) {
				if (line.words.get(j).text.trim().equals(oldLine.words.get(j).text.trim())) {
					line.words.get(j).setStartTime(oldLine.words.get(j).getStartTime());
				}
			}
		}
		return newLyrics;
	}

	/**
	 * Lines as the player reads them, as JSON: a line starts with its first word and word times
	 * count from there. A word lasts until the next one; the last is held until the next line,
	 * at most LAST_WORD_TIME.
	 */
	public static String convertLyrics(Lyrics lyrics) {
		ArrayList<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < lyrics.lines.size(); i++) {
			XmlLine xmlLine = lyrics.lines.get(i);
			Line line = new Line();
			// Each line needs at least one word, since the line's start is its first word's start.
			line.start = xmlLine.words.get(0).getStartTime();
			line.renderOptions = new TextStyle();
			// Sex codes m, f and b map to male, female and both; any other value, null included,
			// leaves gender null.
			line.renderOptions.gender = "m".equals(xmlLine.sex) ? "male"
					: "f".equals(xmlLine.sex) ? "female" : "b".equals(xmlLine.sex) ? "both" : null;
			line.line = new ArrayList<Word>();
			for (XmlWord xmlWord : xmlLine.words) {
				Word word = new Word();
				word.text = xmlWord.text;
				// Word times become relative to the line, and each new word closes the one before:
				// words at 10.0, 10.5 and 11.2 give starts 0, 0.5 and 1.2, and ends 0.5 and 1.2
				// for the first two.
				word.start = xmlWord.getStartTime() - line.start;
				if (!line.line.isEmpty()) {
					line.line.get(line.line.size() - 1).end = word.start;
				}
				line.line.add(word);
			}
			Word lastWord = line.line.get(line.line.size() - 1);
			// Continuing the example with the next line at 12.0: 10.0 + 1.2 + 2 = 13.2, clipped to
			// 12.0, so the last word ends at 2.0 relative; the final line keeps the full two
			// seconds.
			line.end = line.start + lastWord.start + LAST_WORD_TIME;
			if (i + 1 < lyrics.lines.size()) {
				line.end = Math.min(line.end, lyrics.lines.get(i + 1).words.get(0).getStartTime());
			}
			lastWord.end = line.end - line.start;
			lines.add(line);
		}
		return toJson(lines);
	}

	public static ArrayList<Line> toLines(String json) {
		// The TypeToken keeps the element type, so Gson builds Line objects rather than maps.
		return gson.fromJson(json, new TypeToken<ArrayList<Line>>() {}.getType());
	}
}
