/*
 * Opens Settings and Help through the options menu of a launched MainActivity and builds the
 * started screens directly. The settings test changes the lyric line count and the male lyric
 * colour through their dialogs. It checks that the open player follows at once and that the colour
 * is in the shared preferences after the screen stops. The other tests cover the colour helpers
 * and the help text.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import zalroria.ikara.AppHost;
import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.LyricsPager;
import zalroria.ikara.v2.R;

/** Settings and help from the options menu, and what the open player makes of the settings. */
@RunWith(IkaraTestRunner.class)
public class SettingsTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks the menu item through Robolectric and returns the Intent it started, or null when
	 * none was started.
	 */
	private Intent startedFromMenu(int item) {
		shadowOf(activity).clickMenuItem(item);
		return shadowOf(activity).getNextStartedActivity();
	}

	// taps the setting's row as the user does
	private void tap(PrefsActivity screen, String key) {
		// Idling first lets the preference list finish building before its rows are searched. The
		// row is clicked with its position as id and no view, then idled again so any dialog it
		// opens is showing on return. An unknown key fails with the key as message.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(key);
	}

	/**
	 * Depth-first walk that adds the view itself, then every descendant of the given type, in
	 * child order.
	 */
	private static void collect(View view, Class<?> type, ArrayList<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	@Test
	public void settingsReachTheOpenPlayerAtOnceAndColoursAreStoredOnStop() {
		Intent intent = startedFromMenu(R.id.menu_settings);
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PrefsActivity> controller = Robolectric.buildActivity(PrefsActivity.class, intent).setup();
		PrefsActivity screen = controller.get();
		for (String key : new String[] { "number_of_lyric_lines", "color_of_male_lyric", "color_of_female_lyric",
				"color_of_duet_lyric", "enable_animated_background", "enable_compressed_recording",
				"recording_quality", "enable_scoring_function", "enable_auto_play_next" }) {
			assertNotNull(key, screen.findPreference(key));
		}
		PlayerView player = activity.getMainFragment();

		// two lyric lines: the player's pages are rebuilt with two lines
		tap(screen, "number_of_lyric_lines");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Row 1 of the choices is the one that stores "2".
		choice.getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("number_of_lyric_lines", null));
		assertEquals(2, player.karaokeDisplay.getChildCount());
		View firstLine = player.karaokeDisplay.getChildAt(0);

		// a red male colour: the player's lyrics take it, the pages stay
		tap(screen, "color_of_male_lyric");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ArrayList<View> bars = new ArrayList<View>();
		collect(picker.getWindow().getDecorView(), SeekBar.class, bars);
		// The picker has three bars, set below to 255, 0, 0 in order; they must be read as red,
		// green and blue for the stored colour to be #FFFF0000.
		assertEquals(3, bars.size());
		((SeekBar) bars.get(0)).setProgress(255);
		((SeekBar) bars.get(1)).setProgress(0);
		((SeekBar) bars.get(2)).setProgress(0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("#FFFF0000", LyricsPager.maleColor);
		// The same first line object means the pages were kept and only recoloured.
		assertSame(firstLine, player.karaokeDisplay.getChildAt(0));

		// The stored int is checked only after the screen stops. Color.RED is 0xFFFF0000, the same
		// colour as the string above.
		controller.pause().stop();
		assertEquals(Color.RED, PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_of_male_lyric", 0));
	}

	@Test
	public void coloursParseAndFormatAsTheSettingsStoreThem() {
		// Eight hex digits are read as alpha then RGB, and six digits get alpha FF, so #FF0000
		// becomes 0xFFFF0000. Formatting gives #AARRGGBB in upper case, so lower-case #804cb749
		// comes back as #804CB749.
		assertEquals(0xff065BC4, ColorPickerPreference.parseColor("#ff065BC4"));
		assertEquals(0xffff0000, ColorPickerPreference.parseColor("#FF0000"));
		assertEquals("#FF065BC4", ColorPickerPreference.formatColor(0xff065BC4));
		assertEquals("#804CB749", ColorPickerPreference.formatColor(ColorPickerPreference.parseColor("#804cb749")));
	}

	@Test
	public void helpFromTheMenuShowsHowToRecordSyncAndUpdate() {
		Intent intent = startedFromMenu(R.id.menu_help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ArrayList<View> texts = new ArrayList<View>();
		collect(help.getWindow().getDecorView(), TextView.class, texts);
		// The texts are joined with newlines so each expected string can be found whichever
		// TextView holds it.
		StringBuilder shown = new StringBuilder();
		for (View text : texts) {
			shown.append(((TextView) text).getText()).append('\n');
		}
		for (int id : new int[] { R.string.howtorecordingtitle, R.string.howtorecordingcontent,
				R.string.howtosynchvocalandmusictitle, R.string.howtoupdatetitle, R.string.howtoupdatecontent }) {
			assertEquals(true, shown.toString().contains(help.getString(id)));
		}
	}
}
