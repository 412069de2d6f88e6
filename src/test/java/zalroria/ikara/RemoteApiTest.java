/*
 * Checks RemoteApi's song calls against the server that AppHost.start brings up. It covers paging
 * of top songs and of search results, in both gzip and plain bodies, and checks that a stored
 * lyric joins a song's built-in one. gzipEnabled is static and the paging loop ends with it false,
 * so tearDown sets it back to true for the tests that follow.
 */
package zalroria.ikara;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import zalroria.ikara.serializable.Song;

@RunWith(IkaraTestRunner.class)
public class RemoteApiTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		context = RuntimeEnvironment.getApplication();
		// Called only after AppHost.start, so the base URL is chosen while the server is running.
		RemoteApi.selectBaseUrl(context);
	}

	@After
	public void tearDown() {
		RemoteApi.gzipEnabled = true;
	}

	@Test
	public void songsComePagedTwentyAtATimeInGzipAndPlainBodies() throws Exception {
		// Both encodings go through the same assertions.
		for (boolean gzip : new boolean[] { true, false }) {
			RemoteApi.gzipEnabled = gzip;
			List<Song> songs = new ArrayList<Song>(RemoteApi.getTopSongs(context, 0).songs);
			assertEquals(20, songs.size());
			// the next page follows on from the properties of the last answer
			songs.addAll(RemoteApi.getTopSongs(context, 1).songs);
			// Page 0 gives 20 songs and page 1 the remaining 5; the HashSet size of 25 shows the
			// two pages share no song.
			assertEquals(25, songs.size());
			assertEquals(25, new HashSet<Song>(songs).size());

			List<Song> found = new ArrayList<Song>(RemoteApi.searchSongs(context, "e", 0));
			assertEquals(20, found.size());
			found.addAll(RemoteApi.searchSongs(context, "e", 1));
			// The two search pages hold 23 distinct songs for "e".
			assertEquals(23, new HashSet<Song>(found).size());
			// The query has no diacritics, yet it finds the accented song name first.
			assertEquals("Chiếc Thuyền Giấy Màu Cam", RemoteApi.searchSongs(context, "thuyen giay", 0).get(0).songName);
		}
	}

	@Test
	public void storedLyricsJoinTheBuiltInLyricOfASongRow() throws Exception {
		Song song = RemoteApi.searchSongs(context, "thuyen giay", 0).get(0);
		AppHost.storeWithOwnLyric(song._id);

		song = RemoteApi.searchSongs(context, "thuyen giay", 0).get(0);
		// The second search sees the lyric stored above: two lyrics, and the stored one, keyed
		// "mine", selected.
		assertEquals(2, song.lyrics.size());
		assertEquals("mine", song.selectedLyric.key);
	}
}
