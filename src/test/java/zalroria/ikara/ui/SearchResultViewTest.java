/*
 * Drives the Search tab of a launched MainActivity against the local BackendServer: paging through
 * the top songs, keyword search with its one-letter rule, overlapping searches, an unreachable
 * server, and the row tap that brings a changed song into the content provider. Every test starts
 * from setUp, which waits until 20 songs (the server's page size) are listed and no load runs.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

/** The Search page against the backend stand-in. */
@RunWith(IkaraTestRunner.class)
public class SearchResultViewTest {
	private MainActivity activity;
	private SearchResultView view;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// BackendServer compresses a /v4 answer only when the request's Accept-Encoding names
		// gzip.
		RemoteApi.gzipEnabled = true;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = MainActivity.songListFragment;
		waitForSongs(20);
	}

	private void waitForSongs(final int count) throws InterruptedException {
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return view.songs.size() >= count && !view.loading;
			}
		}, 30000));
	}

	private void search(String keyword) {
		view.keywordInput.setText(keyword);
		view.searchButton.performClick();
	}

	@Test
	public void opensOnTopSongsAndScrollsToTheNextPageWithoutRepeats() throws Exception {
		assertEquals("Paper Lanterns on Copper Street", view.songs.get(0).songName);
		// reloaded while a song of the first page is listed already, as when pages overlap
		search("");
		// The hand-added entry shares _id 1005 with a song the reload returns, so the distinct
		// count below catches a repeat kept beside it.
		Song listed = new Song();
		listed._id = 1005L;
		view.songs.add(listed);
		waitForSongs(20);
		ListView list = (ListView) view.findViewById(R.id.listView1);
		// Selecting the last row scrolls to the end, which asks for the next page from offset 20;
		// the list must reach exactly 25 songs, none repeated by Song's own equals.
		list.setSelection(view.songs.size() - 1);
		waitForSongs(25);
		assertEquals(25, view.songs.size());
		assertEquals(25, new HashSet<Song>(view.songs).size());
	}

	@Test
	public void searchesByKeywordRejectsOneLetterAndReportsADownServer() throws Exception {
		int listed = view.songs.size();
		view.keywordInput.setText("a");
		// Enter on the keyword field starts a search as the button does; a one-letter keyword only
		// shows the invalid-keyword toast and leaves the list as it was.
		view.keywordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(activity.getString(R.string.invalidKeywordMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(listed, view.songs.size());

		// The server compares lower-cased text with accents removed, so this plain keyword finds
		// the accented song name.
		search("thuyen giay");
		waitForSongs(1);
		assertEquals(1, view.songs.size());
		assertEquals("Chiếc Thuyền Giấy Màu Cam", view.songs.get(0).songName);

		// a search made while the last one still loads lists its own songs alone
		LinkedList<Runnable> jobs = AppHost.holdBackgroundJobs();
		search("");
		jobs.removeFirst().run();
		view.keywordInput.setText("thuyen giay");
		view.keywordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		jobs.removeFirst().run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, view.songs.size());

		// Binding port 0 on loopback takes a free port, and closing the socket at once leaves an
		// address nothing listens on, so the search cannot connect.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		RemoteApi.baseUrl = closed;
		try {
			search("kites");
			assertTrue(AppHost.waitFor(new AppHost.Condition() {
				public boolean holds() {
					return activity.getString(R.string.busyServerMessage).equals(ShadowToast.getTextOfLatestToast());
				}
			}, 30000));
			assertEquals(0, view.songs.size());
		} finally {
			RemoteApi.baseUrl = RemoteApi.devUrl;
		}
	}

	@Test
	public void songMenuSyncsAChangedSongSavesItAndRefreshesTheList() throws Exception {
		final Song song = view.songs.get(0);
		// earlier tests may have added lyrics of their own
		int listed = song.lyrics.size();
		// the server gains a lyric the listed song does not have yet
		final Lyric added = RemoteApi.addLyric(activity, song,
				AppUtils.toJson(AppUtils.parseLyrics("la la la")));
		// The server appended the lyric only to its own copy of the song, so the listed Song lacks
		// it until synced. The one-element array lets the anonymous observer count adapter
		// changes.
		final int[] changes = { 0 };
		ListView list = (ListView) view.findViewById(R.id.listView1);
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		list.performItemClick(list.getChildAt(0), 0, song._id);
		// Passes once the new lyric's row, under the songId-privateId key the server gave it, can
		// be read from the content provider and the adapter has changed at least twice.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				Cursor cursor = activity.getContentResolver().query(
						Uri.parse("content://zalroria.ikara.v2/lyrics/" + added.key), null, null, null, null);
				boolean stored = cursor.moveToFirst();
				cursor.close();
				return stored && changes[0] >= 2;
			}
		}, 30000));
		assertEquals(listed + 1, song.lyrics.size());
		assertEquals(AppUtils.toJson(AppUtils.parseLyrics("la la la")), song.lyrics.get(listed).content);
		Cursor cursor = activity.getContentResolver().query(
				Uri.parse("content://zalroria.ikara.v2/songs/" + song._id), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertNotNull(cursor.getString(cursor.getColumnIndex("songurl")));
		cursor.close();
	}
}
