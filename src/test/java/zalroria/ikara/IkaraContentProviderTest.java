package zalroria.ikara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Effects;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.ui.MainActivity;

@RunWith(IkaraTestRunner.class)
public class IkaraContentProviderTest {
	private MainActivity activity;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		resolver = activity.getContentResolver();
	}

	/**
	 * Only the id is set; loadSongLocalData fills the status, songUrl and lyrics that the tests
	 * compare.
	 */
	private Song storedSong(long id) {
		Song song = new Song();
		song._id = id;
		ArrayList<Song> songs = new ArrayList<Song>();
		songs.add(song);
		RemoteApi.loadSongLocalData(activity, songs);
		return song;
	}

	@Test
	public void storesAndReturnsSongsLyricsAndRecordings() throws Exception {
		Song known = new Song();
		known._id = 1002L;
		final Song song = RemoteApi.fetchSong(activity, known).song;
		// The content is fetched before selecting this lyric, so the stored selected lyric can be
		// compared by content as well as key and date.
		song.lyrics.get(1).content = RemoteApi.getLyricContent(activity, song.lyrics.get(1));
		song.selectedLyric = song.lyrics.get(1);
		song.status = 1;
		activity.saveSongToDatabase(song, true);
		Song stored = storedSong(1002L);
		assertEquals(1, stored.status);
		assertEquals(song.songUrl, stored.songUrl);
		assertEquals(2, stored.lyrics.size());
		assertEquals(song.lyrics.get(1).key, stored.selectedLyric.key);
		assertEquals(song.lyrics.get(1).content, stored.selectedLyric.content);
		assertEquals(song.lyrics.get(1).date, stored.selectedLyric.date);

		// saveSong is called off the UI thread and stores on it
		song.status = 3;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				AppUtils.saveSong(activity, song);
			}
		});
		thread.start();
		// join only waits for the caller thread; the write may still sit on the main looper, which
		// waitFor idles until status 3 reads back or 5 seconds pass.
		thread.join();
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return storedSong(1002L).status == 3;
			}
		}, 5000));

		Recording recording = new Recording();
		recording.song = song;
		recording.recordingTime = new Date();
		recording.vocalUrl = MainActivity.appStorageDir + "take.wav";
		recording.effects = new Effects();
		recording.effects.echo = 50;
		long id = AppUtils.saveRecording(activity, recording);
		recording._id = id;
		// With _id set, the second saveRecording updates the same row. The returned id, a row
		// count of 1 and echo 70 read back from the effects JSON confirm this.
		recording.status = 2;
		recording.effects.echo = 70;
		assertEquals(id, AppUtils.saveRecording(activity, recording));
		Cursor cursor = resolver.query(IkaraContentProvider.RECORDINGS_URI, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		cursor = resolver.query(Uri.parse("content://zalroria.ikara.v2/recordings/" + id), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(2, cursor.getInt(cursor.getColumnIndex("status")));
		assertEquals(70, AppUtils.fromJson(Effects.class, cursor.getString(cursor.getColumnIndex("effects"))).echo);
		assertEquals(song.songName, cursor.getString(cursor.getColumnIndex("songName")));
		cursor.close();
	}

	@Test
	public void rowUrisReachOneRowAndUnknownUrisAreRefused() {
		ContentValues lyric = new ContentValues();
		lyric.put("key", "it's-1");
		lyric.put("song", 7L);
		lyric.put("ownerid", "admin");
		lyric.put("openningno", 0);
		lyric.put("totalrating", 0);
		lyric.put("ratingcount", 0);
		lyric.put("type", 0);
		lyric.put("date", 0L);
		resolver.insert(IkaraContentProvider.LYRICS_URI, lyric);
		lyric.put("key", "other");
		resolver.insert(IkaraContentProvider.LYRICS_URI, lyric);
		// The key holds a quote and is encoded into the path. The update, query and delete below
		// each reach only that row, so "other" is left as the one lyric.
		Uri keyUri = Uri.parse("content://zalroria.ikara.v2/lyrics/" + Uri.encode("it's-1"));
		ContentValues content = new ContentValues();
		content.put("content", "la la");
		assertEquals(1, resolver.update(keyUri, content, null, null));
		Cursor cursor = resolver.query(keyUri, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("la la", cursor.getString(cursor.getColumnIndex("content")));
		cursor.close();
		assertEquals(1, resolver.delete(keyUri, null, null));
		cursor = resolver.query(IkaraContentProvider.LYRICS_URI, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();

		ContentValues song = new ContentValues();
		song.put("_id", 7L);
		song.put("songname", "A");
		song.put("singername", "B");
		song.put("status", 1);
		resolver.insert(IkaraContentProvider.SONGS_URI, song);
		song.put("_id", 8L);
		resolver.insert(IkaraContentProvider.SONGS_URI, song);
		// Deleting songs/7 removes only that id, so song 7 no longer reads back with status 1
		// while song 8 keeps it.
		assertEquals(1, resolver.delete(Uri.parse("content://zalroria.ikara.v2/songs/7"), null, null));
		assertFalse(storedSong(7L).status == 1);
		assertEquals(1, storedSong(8L).status);

		// singers is not a path the provider matches, so the query must throw
		// IllegalArgumentException.
		try {
			resolver.query(Uri.parse("content://zalroria.ikara.v2/singers"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException e) {
			// refused
		}
	}
}
