/*
 * Runs the lyrics editor from end to end under Robolectric. Each test launches the main screen and
 * opens the editor the way a user does: it plays a song and picks Edit lyrics from the player
 * menu, then builds the editor activity from the intent the main screen started. Helpers move
 * through the editor's pager pages (lyrics text, singer rows, sync, preview, submit) by tapping
 * title-strip tabs and advancing the paused main looper. Tests then check the editor's lyrics
 * model, toasts, player positions and what reached the server. The fields main, editor and started
 * are shared by the helpers, and editor stays null until openEditor has run.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalroria.ikara.AppHost;
import zalroria.ikara.Codes;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.LineMetrics;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class LyricsEditorTest {
	private MainActivity main;
	private LyricsEditorActivity editor;
	/**
	 * The intent the main screen started for the editor, kept so the editor's result can be handed
	 * back to main with receiveResult.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// currentFragment is static, so it outlives the previous test's activity; clearing it
		// gives every launch the same starting value.
		MainActivity.currentFragment = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// openEditor indexes into songs, so setup blocks until the song list fragment exists and
		// holds at least one song, with a 30 s limit.
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return MainActivity.songListFragment != null && !MainActivity.songListFragment.songs.isEmpty();
			}
		}, 30000);
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, the view itself included, or
	 * null when there is none.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The main looper is paused, so posted tasks and timers only run when simulated time is
	 * advanced here; every wait for playback or UI settling goes through this.
	 */
	private static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Plays the song from the song list, then opens Edit lyrics from the player menu. */
	private void openEditor(long songId) throws Exception {
		// Linear search for the row whose song has the given id; the id must be in the list.
		int row = 0;
		while (MainActivity.songListFragment.songs.get(row)._id != songId) {
			row++;
		}
		// A click with a null view at the row's position, then AppHost.pick(Codes.PLAY) chooses
		// Play from the menu that click opened.
		list(MainActivity.songListFragment).performItemClick(null, row, 0);
		AppHost.pick(Codes.PLAY);
		final PlayerView player = main.getMainFragment();
		// The player menu is only opened once the song has finished loading, signalled by the
		// loading bar leaving the VISIBLE state.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return player.loadingBar.getVisibility() != View.VISIBLE;
			}
		}, 20000));
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (0, 0) with equal down and event times is enough for the menu button
		// to open the player menu.
		player.menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		AppHost.pick(Codes.EDIT_LYRICS);
		// Robolectric records started activities instead of launching them, so the editor is built
		// here from the recorded intent; the request code must be songRequestCode for main to
		// accept the result later.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.songRequestCode, next.requestCode);
		started = next.intent;
		editor = Robolectric.buildActivity(LyricsEditorActivity.class, started).setup().get();
	}

	/** Taps the page's tab in the title strip. */
	private void page(int position) {
		// The indicator's first child holds one tab per page in pager order; after a tap, 100 ms
		// of looper time lets the pager settle.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		run(100);
	}

	/**
	 * Replaces the whole text of the editText1 field on page 0, the lyrics page.
	 */
	private void type(String text) {
		((EditText) editor.viewPager.getChildAt(0).findViewById(R.id.editText1)).setText(text);
	}

	/** Types the text, then goes on to the sync page and plays the song. */
	private SyncView startSync(String text) throws Exception {
		// A null text keeps whatever lyric the editor loaded.
		if (text != null) {
			type(text);
		}
		// The singer page is visited before the sync page, the same order a user follows with the
		// tabs.
		page(1);
		page(2);
		final SyncView sync = (SyncView) editor.viewPager.getChildAt(2);
		// Play is only pressed once the sync view reports its lyrics loaded, within 10 s.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return sync.lyricsLoaded;
			}
		}, 10000));
		sync.playButton.performClick();
		return sync;
	}

	/**
	 * Spinner indexes map to singers as the asserts show: 0 none (null), 1 b, 2 m, 3 f. Only rows
	 * currently laid out have a child view, and 10 ms of looper time lets the selection listener
	 * run.
	 */
	private void choose(int row, int singer) {
		ListView rows = list(editor.viewPager.getChildAt(1));
		((Spinner) rows.getChildAt(row).findViewById(R.id.spinner1)).setSelection(singer);
		run(10);
	}

	/**
	 * Joins every line's singer with spaces, so unassigned lines read "null", e.g. "m f null f b".
	 */
	private String sexes() {
		StringBuilder out = new StringBuilder();
		for (XmlLine line : editor.lyrics.lines) {
			out.append(line.sex).append(' ');
		}
		return out.toString().trim();
	}

	/**
	 * The start time is unboxed to float here, so tests that expect no time call getStartTime
	 * directly and assert null instead.
	 */
	private float time(int line, int word) {
		return editor.lyrics.lines.get(line).words.get(word).getStartTime();
	}

	/**
	 * Matches an entry's toString exactly and clicks it with its laid-out row view; the test fails
	 * when no entry matches.
	 */
	private static void openFile(ListView files, String name) {
		for (int i = 0; i < files.getCount(); i++) {
			if (files.getItemAtPosition(i).toString().equals(name)) {
				files.performItemClick(files.getChildAt(i), i, i);
				return;
			}
		}
		fail("no file " + name);
	}

	/**
	 * imageButton1 on the lyrics page opens the file chooser, whose list is read from the latest
	 * dialog.
	 */
	private ListView fileDialog() {
		editor.viewPager.getChildAt(0).findViewById(R.id.imageButton1).performClick();
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	@Test
	public void lyricsPageShowsTheLyricAndReadsTextFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "texts");
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, "song.txt"));
		// CRLF breaks, a blank line, runs of spaces, a tab and trailing spaces, which should come
		// back as "first line\nsecond line".
		writer.write("first   line\r\n\r\n  second\tline \n");
		writer.close();
		// A 500000-byte file made with setLength, large enough to set off the fileTooBig toast
		// while the lyric stays unchanged.
		RandomAccessFile big = new RandomAccessFile(new File(dir, "big.txt"), "rw");
		big.setLength(500000);
		big.close();
		openEditor(1001);
		LyricsPanel panel = (LyricsPanel) editor.viewPager.getChildAt(0);
		assertEquals("Paper lanterns drifting low\nover copper street tonight\n"
				+ "every window keeps a glow\nfor the ones who lost their light", panel.getLyricsText());

		// Choosing the "texts" directory opens a new dialog that lists it, so the next file is
		// picked from the latest dialog.
		openFile(fileDialog(), "texts");
		openFile(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "big.txt");
		assertEquals(main.getString(R.string.fileTooBig), ShadowToast.getTextOfLatestToast());
		assertTrue(panel.getLyricsText().startsWith("Paper"));
		openFile(fileDialog(), "song.txt");
		assertEquals("first line\nsecond line", panel.getLyricsText());
		// "Up" goes back to the starting directory, whose listing includes "texts" but offers no
		// "Up" entry of its own.
		openFile(fileDialog(), "Up");
		ListView root = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String names = "";
		for (int i = 0; i < root.getCount(); i++) {
			names += root.getItemAtPosition(i) + "/";
		}
		assertTrue(names, names.contains("texts/") && !names.contains("Up/"));
	}

	@Test
	public void movingOnNeedsTextThenLinesGetSingers() throws Exception {
		openEditor(1006);
		// Text made only of whitespace counts as no lyrics: the move to page 1 is refused with a
		// toast and the pager stays on page 0.
		type(" \n ");
		page(1);
		assertEquals(main.getString(R.string.notEnterLyricsYet), ShadowToast.getTextOfLatestToast());
		assertEquals(0, editor.viewPager.getCurrentItem());

		// Three text lines give three singer rows, and row 1 shows "c d".
		type("a b\nc d\ne f");
		page(1);
		ListView rows = list(editor.viewPager.getChildAt(1));
		assertEquals(3, rows.getCount());
		assertEquals("c d", ((TextView) rows.getChildAt(1).findViewById(R.id.lyricsLine)).getText().toString());
		// Setting f on row 2 also fills the unassigned rows above it, so all three lines read f.
		choose(2, 3);
		assertEquals("f f f", sexes());
		editor.viewPager.getChildAt(1).findViewById(R.id.resetButton).performClick();
		// The reset button clears the singer of every line back to null.
		run(10);
		assertEquals("null null null", sexes());
	}

	@Test
	public void syncStampsWordsAndMovesCursorAndPlayer() throws Exception {
		openEditor(1001);
		SyncView sync = startSync(null);
		// After 1.5 s of playback, syncing stamps word 0. nextWord skips word 1 without stamping,
		// so it keeps its loaded 2.6 exactly, and the next sync stamps word 2 at the same 1.5 s.
		run(1500);
		sync.syncButton.performClick();
		sync.nextWordButton.performClick();
		sync.syncButton.performClick();
		assertEquals(1.5f, time(0, 0), 0.05f);
		assertEquals(2.6f, time(0, 1), 0f);
		assertEquals(1.5f, time(0, 2), 0.05f);
		sync.nextLineButton.performClick();
		run(10);
		assertEquals(6500, SyncView.player.getCurrentPosition(), 50);
		sync.syncButton.performClick();
		assertEquals(6.5f, time(1, 0), 0.05f);
		sync.previousLineButton.performClick();
		run(10);
		assertEquals(time(0, 0) * 1000, SyncView.player.getCurrentPosition(), 50);
	}

	@Test
	public void leavingSyncNamesTheBadWordThenPreviews() throws Exception {
		openEditor(1006);
		// Song 1006 gets its text typed in. "a" is stamped at 0.5 s, "b" is skipped, and "c" and
		// "d" are stamped, so "b" has no time and moving to the preview is refused.
		SyncView sync = startSync("a b\nc d");
		run(500);
		sync.syncButton.performClick();
		sync.nextWordButton.performClick();
		sync.syncButton.performClick();
		sync.syncButton.performClick();
		page(3);
		assertEquals("The word \"b\" is not synchronized yet.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, editor.viewPager.getCurrentItem());
		sync.playButton.performClick();
		// Play pauses and resumes, and the cursor is back on "b"; stamping it a second later puts
		// its time after c's.
		run(1000);
		// back on b: stamping it after c puts c before b
		sync.syncButton.performClick();
		assertTrue(time(0, 1) > 1f);
		page(3);
		assertEquals("The word \"c\" starts before the word \"b\".", ShadowToast.getTextOfLatestToast());
		// The refused move also sends the player to 500 ms, where "a" was stamped.
		assertEquals(500, SyncView.player.getCurrentPosition(), 50);
		sync.playButton.performClick();
		// Playing on 1.5 s and stamping c and d again puts them after b, so the preview page now
		// opens.
		run(1500);
		sync.syncButton.performClick();
		sync.syncButton.performClick();
		page(3);
		assertEquals(3, editor.viewPager.getCurrentItem());
		final PreviewView preview = (PreviewView) editor.viewPager.getChildAt(3);
		// The preview's player must be prepared, within 10 s, before its play button is pressed.
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return preview.prepared;
			}
		}, 10000));
		preview.playButton.performClick();
		run(1000);
		assertTrue(PreviewView.player.isPlaying());
		assertTrue(displayed(editor.findViewById(R.id.karaokeDisplayElement)).contains("a b"));
	}

	/**
	 * Collects the text of every TextView below the view, depth first, each group's children
	 * joined by '|'; other leaf views add nothing.
	 */
	private static String displayed(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(displayed(((ViewGroup) view).getChildAt(i))).append('|');
		}
		return out.toString();
	}

	@Test
	public void submitSendsTheLyricAndThePlayerShowsIt() throws Exception {
		openEditor(1001);
		page(1);
		editor.viewPager.getChildAt(1).findViewById(R.id.resetButton).performClick();
		run(10);
		choose(0, 2);
		startSync(null);
		page(3);
		PreviewView preview = (PreviewView) editor.viewPager.getChildAt(3);
		// imageButton3 twice and imageButton2 once give an offset of 1, so each press moves it by
		// one. The sent first word starts at 1.9 s instead of the loaded 2.0 s.
		preview.findViewById(R.id.imageButton3).performClick();
		preview.findViewById(R.id.imageButton3).performClick();
		preview.findViewById(R.id.imageButton2).performClick();
		assertEquals("1", preview.offsetText.getText().toString());
		page(4);
		final SubmitView submit = (SubmitView) editor.viewPager.getChildAt(4);
		submit.findViewById(R.id.submitButton).performClick();
		// the upload runs off the UI thread, which meanwhile says so
		assertEquals("Đang gửi lời lên máy chủ. Xin vui lòng chờ.", submit.successText.getText().toString());
		assertTrue(AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return submit.closeButton.getVisibility() == View.VISIBLE;
			}
		}, 10000));
		// The success text is formatted with the song name and the new lyric's privatedId; the
		// lyric is then fetched back from the server to check what was stored.
		Song song = editor.song;
		assertEquals(String.format(main.getString(R.string.successfullySubmitLyric), song.songName,
				song.selectedLyric.privatedId), submit.successText.getText().toString());
		Lyrics sent = AppUtils.fromJson(Lyrics.class, RemoteApi.getLyricContent(main, song.selectedLyric));
		assertEquals(1.9f, sent.lines.get(0).words.get(0).getStartTime(), 0.001f);
		assertEquals("m", sent.lines.get(0).sex);
		assertEquals("b", sent.lines.get(3).sex);

		submit.closeButton.performClick();
		assertTrue(editor.isFinishing());
		shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		PlayerView player = main.getMainFragment();
		assertTrue(player.titleText.getText().toString().endsWith("MS" + song.selectedLyric.privatedId));
		assertEquals(1.9f, player.lyricLines.get(0).start, 0.001f);
	}

	@Test
	public void backWithUnsentWorkAsksFirst() throws Exception {
		openEditor(1001);
		// The offset is changed on the preview page without ever visiting it, which is enough to
		// count as unsent work.
		editor.viewPager.getChildAt(3).findViewById(R.id.imageButton3).performClick();
		editor.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.confirmCloseEditLyricActivity), shadowOf(ask).getMessage().toString());
		// The negative answer keeps the editor open; the positive one finishes it with RESULT_OK.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(10);
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(10);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// the offset left unsent does not move the next lyric
		openEditor(1001);
		assertEquals(0, PreviewView.lyricOffset);
	}

	@Test
	public void normalizeLyricsKeepsOneTrimmedLineEachTextLine() {
		// Runs of spaces and tabs collapse to one space, each line is trimmed, empty lines are
		// dropped, and a lone \r also ends a line; whitespace alone yields "".
		assertEquals("a b\nc\nd e", LyricsPanel.normalizeLyrics("  a \t  b \r\n\r\n c\r d  e\n\n"));
		assertEquals("", LyricsPanel.normalizeLyrics(" \n\t\r\n"));
	}

	@Test
	public void findSyncErrorCases() throws Exception {
		openEditor(1001);
		page(1);
		// equal start times pass
		editor.lyrics.lines.get(0).words.get(1).setStartTime(2.0f);
		assertNull(editor.findSyncError());
		editor.lyrics.lines.get(1).words.get(0).setStartTime(null);
		LineMetrics missing = editor.findSyncError();
		assertEquals(LineMetrics.missingStartTime, missing.kind);
		assertEquals("1 0 0 3", missing.line + " " + missing.word + " " + missing.previousLine + " " + missing.previousWord);
		editor.lyrics.lines.get(1).words.get(0).setStartTime(3.0f);
		// Setting 3.0 s puts the word before "low", which comes after word 2's 3.2 s, so the kind
		// becomes startsTooEarly with the same positions.
		LineMetrics early = editor.findSyncError();
		assertEquals(LineMetrics.startsTooEarly, early.kind);
		assertEquals("1 0 0 3", early.line + " " + early.word + " " + early.previousLine + " " + early.previousWord);
	}

	@Test
	public void singerFillsUnassignedLinesAboveUpToAnAssignedOne() throws Exception {
		openEditor(1006);
		type("a\nb\nc\nd\ne");
		page(1);
		// Row 0 gets m, and f on row 3 fills the unassigned rows 1 and 2 up to row 0. b on row 4
		// touches only row 4 because row 3 is assigned, and clearing row 2 clears only that row.
		choose(0, 2);
		choose(3, 3);
		assertEquals("m f f f null", sexes());
		choose(4, 1);
		choose(2, 0);
		assertEquals("m f null f b", sexes());
	}

	@Test
	public void rowsScrolledBackFillNoLines() throws Exception {
		openEditor(1006);
		// 26 lines, enough that scrolling to the last row and back recycles the row views.
		type("a\nb\nc\nd\ne\nf\ng\nh\ni\nj\nk\nl\nm\nn\no\np\nq\nr\ns\nt\nu\nv\nw\nx\ny\nz");
		page(1);
		// Row 1 set to m fills row 0 too, then row 0 is cleared. Rebinding rows while scrolling
		// must not replay any selection, so the lines stay "null m null".
		choose(1, 2);
		choose(0, 0);
		ListView rows = list(editor.viewPager.getChildAt(1));
		rows.setSelection(25);
		run(10);
		rows.setSelection(0);
		run(10);
		assertTrue(sexes(), sexes().startsWith("null m null"));
	}

	@Test
	public void editedTextKeepsTimesAndSingersOfUnchangedWords() throws Exception {
		openEditor(1001);
		// The first line changes "lanterns" to "lamps", and a fifth line is added.
		type("Paper lamps drifting low\nover copper street tonight\nevery window keeps a glow\n"
				+ "for the ones who lost their light\nand a new line");
		page(1);
		// Unchanged words keep their loaded times (2.0, 3.2, 19.1 s), the changed word has none,
		// and the four old lines keep their singers while the new line has neither a singer nor a
		// time.
		assertEquals(2.0f, time(0, 0), 0f);
		assertNull(editor.lyrics.lines.get(0).words.get(1).getStartTime());
		assertEquals(3.2f, time(0, 2), 0f);
		assertEquals(19.1f, time(3, 6), 0f);
		assertEquals("m f b m null", sexes());
		assertNull(editor.lyrics.lines.get(4).words.get(0).getStartTime());
	}
}
