/*
 * Tests the main screen's launch, its five tabs, the new-features dialog, the menu and the exit
 * prompt. launch builds MainActivity and waits until the song list, recording list and shared
 * pages have loaded. closeNewFeatures removes the dialog when it is the one on screen.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	/** Launches the main screen as the user does and waits for its first pages. */
	static MainActivity launch() throws Exception {
		// The static currentFragment is cleared so every launch starts from the same value.
		MainActivity.currentFragment = null;
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait covers three pages: the song list must hold songs, and the recording and shared
		// pages must be done loading, within 30 s.
		AppHost.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return !MainActivity.songListFragment.songs.isEmpty()
						&& !MainActivity.recordingListFragment.loading
						&& !MainActivity.sharedFragment.loading;
			}
		}, 30000);
		return activity;
	}

	static void closeNewFeatures() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and it is dismissed only when it is a showing
		// NewFeaturesDialog, so later launches pass through untouched.
		if (dialog instanceof NewFeaturesDialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Test
	public void opensOnSearchWithFiveTabsAndTabsShowTheirPages() throws Exception {
		MainActivity activity = launch();
		closeNewFeatures();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(5, tabs.getChildCount());
		assertEquals("Player", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Top recordings", ((TextView) tabs.getChildAt(4)).getText().toString());
		// The screen opens on page 1, the search results, rather than on the player.
		assertEquals(1, activity.pager.getCurrentItem());
		assertTrue(activity.pager.getChildAt(1) instanceof SearchResultView);

		PlayerView player = activity.getMainFragment();
		tabs.getChildAt(0).performClick();
		assertEquals(0, activity.pager.getCurrentItem());
		// The player runs only while its own tab is selected: selecting page 0 starts it and
		// moving to page 2 stops it.
		assertTrue(player.running);
		tabs.getChildAt(2).performClick();
		assertEquals(2, activity.pager.getCurrentItem());
		assertTrue(activity.pager.getChildAt(2) instanceof FavoritesView);
		assertFalse(player.running);
		tabs.getChildAt(4).performClick();
		assertEquals(4, activity.pager.getCurrentItem());
		assertTrue(activity.pager.getChildAt(4) instanceof TopRecordingsView);
	}

	@Test
	public void newFeaturesShowOnceAndHelpAndSettingsOpen() throws Exception {
		MainActivity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NewFeaturesDialog);
		assertTrue(dialog.isShowing());
		// The help link dismisses the dialog and starts HelpActivity.
		dialog.findViewById(R.id.linkToHelpButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(HelpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PrefsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the next launch of the same version shows no dialog
		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backAsksAndYesSavesStateAndCloses() throws Exception {
		MainActivity activity = launch();
		closeNewFeatures();
		activity.onBackPressed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.confirmExiting), shadowOf(alert).getMessage().toString());
		// The negative answer leaves the activity running.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());

		// Static state set before exiting, which the positive answer must write to the default
		// shared preferences.
		MainActivity.instructionTwoShown = true;
		MainActivity.totalRecordingCounter = 3;
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the work queued by the positive answer run before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The instruction flag set true is stored true, the other is stored false, and the take
		// counter is stored as 3.
		assertTrue(prefs.getBoolean("instruction2131296422", false));
		assertFalse(prefs.getBoolean("instruction2131296421", true));
		assertEquals(3, prefs.getInt("totalRecordingCounter", 0));
	}
}
