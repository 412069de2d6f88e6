/*
 * Tests the menu a song row opens in the Search and Favorites tabs after a standard launch. The
 * static helpers click a row with the adapter's own view and item id, read a menu's item ids
 * (Codes values) and pick an item by its code. The tests follow Play and Record into the player
 * and the compression prompt. They also check how the favorite and download items and the row's
 * icon track the song's status.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zalroria.ikara.AppHost;
import zalroria.ikara.Codes;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.RecorderTest;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class SongMenuTest {
	private MainActivity activity;
	private ListView searchList;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		activity = MainActivityTest.launch();
		MainActivityTest.closeNewFeatures();
		searchList = (ListView) MainActivity.songListFragment.findViewById(R.id.listView1);
	}

	@After
	public void tearDown() throws Exception {
		// the takes that Record starts end with the test
		RecorderTest.endTakes();
	}

	/** Taps a list row and returns the dialog it opened. */
	static Dialog tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		// The latest dialog is returned even if this tap opened none, so callers check its type.
		return ShadowDialog.getLatestDialog();
	}

	static long[] menuItems(Dialog menu) {
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		long[] ids = new long[list.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.getAdapter().getItemId(i);
		}
		return ids;
	}

	static void pick(Dialog menu, int code) {
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == code) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, code);
				// Idling runs the work the click posted to the main looper before the caller
				// checks its effects.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + code);
	}

	private Dialog songMenu() {
		Dialog menu = tapRow(searchList, 0);
		assertTrue(menu instanceof SongMenuDialog);
		return menu;
	}

	private View searchRow() {
		return searchList.getAdapter().getView(0, null, searchList);
	}

	@Test
	public void playAndRecordOpenTheSongInThePlayer() throws Exception {
		Song song = MainActivity.songListFragment.songs.get(0);
		PlayerView player = activity.getMainFragment();
		pick(songMenu(), Codes.PLAY);
		assertEquals(0, activity.pager.getCurrentItem());
		assertSame(song, player.song);
		assertFalse(player.pendingRecording);

		// With the static counter at 0, Record is the first take, which shows the new-features
		// dialog and raises the counter to 1.
		MainActivity.totalRecordingCounter = 0;
		pick(songMenu(), Codes.RECORD);
		assertTrue(player.pendingRecording);
		assertTrue(ShadowDialog.getLatestDialog() instanceof NewFeaturesDialog);
		assertEquals(1, MainActivity.totalRecordingCounter);
	}

	@Test
	public void recordAsksAboutCompressionOnTheSecondAndFourthTake() throws Exception {
		for (int counter = 0; counter < 4; counter++) {
			MainActivity.totalRecordingCounter = counter;
			// Dialogs are compared by identity: a new latest AlertDialog means Record opened the
			// prompt, which must happen only when the counter was 1 or 3.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			pick(songMenu(), Codes.RECORD);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(counter == 1 || counter == 3, prompt != before);
			if (prompt != before) {
				assertEquals(activity.getString(R.string.confirmTurnOffOrOnCommpress),
						shadowOf(prompt).getMessage().toString());
				// The default passed to getBoolean is the opposite of the expected value, so a
				// setting that was never written fails. Positive at counter 1 must store false;
				// negative at counter 3 must store true.
				prompt.getButton(counter == 1 ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(counter == 3, PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean("enable_compressed_recording", counter != 3));
			}
			assertEquals(counter + 1, MainActivity.totalRecordingCounter);
		}
	}

	@Test
	public void favoritesAndDownloadFollowTheSongStatus() throws Exception {
		final Song song = MainActivity.songListFragment.songs.get(0);
		// A song with status 0 offers adding to favorites and downloading.
		assertArrayEquals(new long[] { Codes.PLAY, Codes.RECORD, Codes.ADD_TO_FAVORITES, Codes.DOWNLOAD },
				menuItems(songMenu()));
		pick((Dialog) ShadowDialog.getLatestDialog(), Codes.ADD_TO_FAVORITES);
		assertEquals(1, song.status);
		assertEquals(R.drawable.favorites,
				shadowOf(((ImageView) searchRow().findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId());

		assertArrayEquals(new long[] { Codes.PLAY, Codes.RECORD, Codes.REMOVE_FROM_FAVORITES, Codes.DOWNLOAD },
				menuItems(songMenu()));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// Download is clicked directly, without the idle that pick does. Status 2, the 0% counter
		// and the menu cut down to Play and Record are therefore checked before queued main-looper
		// work runs.
		list.performItemClick(null, 3, Codes.DOWNLOAD);
		assertEquals(2, song.status);
		assertEquals("0%", ((TextView) searchRow().findViewById(R.id.counter)).getText().toString());
		assertArrayEquals(new long[] { Codes.PLAY, Codes.RECORD }, menuItems(songMenu()));
		// The menu opened for that check is closed before waiting for status 3, the finished
		// download with a non-empty local file.
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return song.status == 3;
			}
		}, 10000));
		File file = new File(song.localSongUrl);
		assertTrue(file.length() > 0);

		assertArrayEquals(new long[] { Codes.PLAY, Codes.RECORD, Codes.REMOVE_FROM_FAVORITES, Codes.REMOVE_DOWNLOAD },
				menuItems(songMenu()));
		// Removing the download returns the still-favorite song to status 1, deletes the file and
		// clears localSongUrl.
		pick((Dialog) ShadowDialog.getLatestDialog(), Codes.REMOVE_DOWNLOAD);
		assertEquals(1, song.status);
		assertFalse(file.exists());
		assertNull(song.localSongUrl);

		pick(songMenu(), Codes.REMOVE_FROM_FAVORITES);
		assertEquals(0, song.status);
		assertEquals(null,
				((ImageView) searchRow().findViewById(R.id.statusIcon)).getDrawable());
	}

	@Test
	public void favoritesTabListsStoredSongsAndOpensTheirMenu() throws Exception {
		pick(songMenu(), Codes.ADD_TO_FAVORITES);
		pick(tapRow(searchList, 2), Codes.ADD_TO_FAVORITES);
		// Page 2 of the pager is the Favorites tab, whose list is the FavoritesView's first child;
		// idling lets it load the two stored songs.
		activity.pager.setCurrentItem(2);
		ListView favorites = (ListView) ((FavoritesView) activity.pager.getChildAt(2)).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, favorites.getAdapter().getCount());
		View row = favorites.getAdapter().getView(0, null, favorites);
		assertEquals(MainActivity.songListFragment.songs.get(0).songName,
				((TextView) row.findViewById(R.id.songName)).getText().toString());
		assertEquals(R.drawable.favorites,
				shadowOf(((ImageView) row.findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId());

		Dialog menu = tapRow(favorites, 1);
		assertTrue(menu instanceof SongMenuDialog);
		assertArrayEquals(new long[] { Codes.PLAY, Codes.RECORD, Codes.REMOVE_FROM_FAVORITES, Codes.DOWNLOAD },
				menuItems(menu));
		pick(menu, Codes.REMOVE_FROM_FAVORITES);
		// Removing a favorite from its own menu drops it from the tab's list.
		assertEquals(1, favorites.getAdapter().getCount());
	}
}
