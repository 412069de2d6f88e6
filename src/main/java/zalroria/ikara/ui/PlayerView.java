/*
 * Hosts the karaoke player screen: the lyric pager, background slide show, seek and delay
 * controls, effect bars and status line, all driving one DualMediaPlayer. Its listeners, runnables
 * and tasks each hold this PlayerView and read or write its package-private fields directly, so
 * mode, pendingRecording, recording, song and controlsVisible are state shared between them.
 * Content arrives through playSong for songs and new takes, showSavedRecording for stored
 * recordings and showRecording for live ones; each sets mode and then starts PlaySongTask. Timing
 * uses three handlers: uiHandler runs the 100 ms time loop, hideHandler the five-second control
 * hiding and animHandler the ten-second slide show.
 */
package zalroria.ikara.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import zalroria.ikara.AudioRecorder;
import zalroria.ikara.DualMediaPlayer;
import zalroria.ikara.LyricsPager;
import zalroria.ikara.Recorder;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.ScoreTracker;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.ThemeApplier;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class PlayerView extends RelativeLayout {
	/**
	 * Closed in release when non-null; nothing in this class opens it.
	 */
	Cursor cursor;

	/**
	 * Set by loadLyrics; TimeUpdateRunnable passes the time to lyricDisplay only when this list is
	 * non-empty.
	 */
	List<Line> lyricLines;

	/**
	 * The slide now shown; BackgroundLoadTask recycles it when a new one replaces it.
	 */
	Bitmap backgroundBitmap;

	ScoreTracker scoreTracker;

	/**
	 * Primary volume follows the music bar and secondary the vocal bar; setOffset takes the
	 * recording's delay.
	 */
	DualMediaPlayer player = new DualMediaPlayer();
	String totalTime = null;
	/**
	 * Rewritten by TimeUpdateRunnable on each tick and shown as "current/total" in timeText.
	 */
	String currentTime = null;

	// Handler to update UI timer
	Handler uiHandler = new Handler();

	Context context;
	Recording recording = null;
	Song song = null;

	SharedPreferences prefs = null;

	/**
	 * Null until the first applyPreferences, so that first call never rebuilds pages.
	 */
	private String lastLyricLinesSetting = null;

	/**
	 * True while the loaded song is a fresh take that may be saved; set from playSong's flag and
	 * cleared by showSavedRecording, showRecording and SaveRecordingYesListener. stopPlayback, the
	 * seek bar and showRecordingPanel all test it.
	 */
	boolean pendingRecording = false;

	/**
	 * Filled by scanBackgroundFiles; null or empty makes BackgroundLoadTask use the bundled
	 * default image.
	 */
	File[] backgroundFiles = null;

	/**
	 * MODE_NONE is for songs and new takes; only in this mode do HideControlsRunnable hide the
	 * controls and stopPlayback offer to save.
	 */
	int mode = MODE_NONE;
	/**
	 * Picks the recorder: true uses Recorder, false AudioRecorder. playSong reads it from
	 * enable_compressed_recording, and release turns that preference off when Recorder fails to
	 * initialise.
	 */
	boolean compressed = true;

	Handler hideHandler = new Handler();

	/**
	 * Cleared by HideControlsRunnable and set by LyricsTouchListener; starts true because the
	 * controls are laid out visible.
	 */
	boolean controlsVisible = true;

	public static int MODE_NONE = 0;
	public static int MODE_SAVED_RECORDING = 2;
	public static int MODE_LIVE_RECORDING = 3;

	/**
	 * Set by MenuButtonTouchListener so a second context dialog does not open.
	 */
	public boolean contextMenuOpen = false;

	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
	 * held by nothing else could be collected and stop receiving changes.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	ContentResolver contentResolver;

	/**
	 * Carries backgroundRunnable, reposted every 10000 ms.
	 */
	final Handler animHandler = new Handler();

	private RelativeLayout headerBar;

	ImageView slideShow;

	public LinearLayout karaokeDisplay;

	LyricsPager lyricDisplay;

	RelativeLayout seekbarLayout;

	TextView timeText;

	TextView titleText;
	private TextView singerText;
	SeekBar seekBar;
	RelativeLayout scorePopup;
	TextView scoreText;

	private ScrollView lyricScroll;
	TextView plainLyricText;

	ImageButton menuButton;

	ImageButton playButton;
	ProgressBar loadingBar;

	ScrollView delayLayout;
	private RelativeLayout recLayout;
	TextView delayText;

	Button delayMinusButton;

	Button delayPlusButton;

	private SeekBar musicVolumeBar;
	TextView musicVolumeText;
	private SeekBar vocalVolumeBar;
	TextView vocalVolumeText;
	private SeekBar echoBar;
	TextView echoText;
	private SeekBar trebleBar;
	TextView trebleText;

	private TextView statusText;

	/**
	 * Builds the view from R.layout.playerview and wires every listener to this instance. context
	 * must be a MainActivity, since it is cast to MainActivity for the lyric pager and to Activity
	 * to keep the screen on.
	 */
	public PlayerView(Context context) {
		super(context);

		this.context = context;
		contentResolver = context.getContentResolver();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.playerview, null);
		addView(view);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		headerBar = (RelativeLayout) view.findViewById(R.id.headerBar);
		seekbarLayout = (RelativeLayout) view
				.findViewById(R.id.seekbarRelativeLayout);

		loadingBar = (ProgressBar) view.findViewById(R.id.progressBarLoading);

		// Field initialisers, including hideControlsRunnable and backgroundRunnable declared
		// further down, run before this body, so the runnable is already set; the controls hide
		// five seconds after creation unless touched.
		hideHandler.postDelayed(hideControlsRunnable, 5000);

		karaokeDisplay = (LinearLayout) view
				.findViewById(R.id.karaokeDisplayElement);
		final MainActivity activity = (MainActivity) context;
		lyricDisplay = new LyricsPager(activity, karaokeDisplay);

		slideShow = (ImageView) view.findViewById(R.id.imageSlideShow);
		menuButton = (ImageButton) view.findViewById(R.id.menuButton);

		timeText = (TextView) view.findViewById(R.id.textView1);
		titleText = (TextView) view.findViewById(R.id.textView2);
		singerText = (TextView) view.findViewById(R.id.textView3);

		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

		scorePopup = (RelativeLayout) view.findViewById(R.id.scorePopup);
		scoreText = (TextView) view.findViewById(R.id.score);

		lyricScroll = (ScrollView) view.findViewById(R.id.scrollView1);
		plainLyricText = (TextView) lyricScroll
				.findViewById(R.id.plaintextView);

		statusText = (TextView) view.findViewById(R.id.textViewStatus);

		delayLayout = (ScrollView) view
				.findViewById(R.id.delayRelativeLayout);
		recLayout = (RelativeLayout) view
				.findViewById(R.id.recRelativeLayout);

		delayText = (TextView) view.findViewById(R.id.textView4);

		delayMinusButton = (Button) view.findViewById(R.id.imageButton2);

		musicVolumeBar = (SeekBar) view.findViewById(R.id.seekBarMusicVolume);
		musicVolumeText = (TextView) view.findViewById(R.id.musicVolumeCounter);
		vocalVolumeBar = (SeekBar) view.findViewById(R.id.seekBarVocalVolume);
		vocalVolumeText = (TextView) view.findViewById(R.id.vocalVolumeCounter);
		echoBar = (SeekBar) view.findViewById(R.id.seekBarEcho);
		echoText = (TextView) view.findViewById(R.id.echoCounter);
		trebleBar = (SeekBar) view.findViewById(R.id.seekBarTreble);
		trebleText = (TextView) view.findViewById(R.id.trebleCounter);

		// These listeners write into recording.effects, so no effect bar's progress may change
		// before a recording is set.
		musicVolumeBar.setOnSeekBarChangeListener(new MusicVolumeBarListener(this));

		vocalVolumeBar.setOnSeekBarChangeListener(new VocalVolumeBarListener(this));

		echoBar.setOnSeekBarChangeListener(new EchoBarListener(this));

		trebleBar.setOnSeekBarChangeListener(new TrebleBarListener(this));

		menuButton.setOnTouchListener(new MenuButtonTouchListener(this, context));

		delayMinusButton.setOnClickListener(new DelayMinusClickListener(this));

		delayPlusButton = (Button) view.findViewById(R.id.imageButton3);
		delayPlusButton.setOnClickListener(new DelayPlusClickListener(this));

		seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));

		playButton = (ImageButton) view.findViewById(R.id.imageButton1);

		// create an OnTouchListener, so that we can tell when the users touched
		// the screen.
		lyricScroll.setOnTouchListener(new LyricsTouchListener(this));

		// Listen for preference changes.
		prefsListener = new PlayerPrefsChangeListener(this);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);

		playButton.setOnClickListener(new PlayButtonClickListener(this));

		ThemeApplier.applyTheme(this);

		lyricDisplay.setLabels(
				getResources().getString(R.string.ready),
				getResources().getString(R.string.instrumental));

		// This also starts the slide-show timer when the animated background is on.
		applyPreferences();

		lyricDisplay.autoFitText();

		// Keep screen on so lyrics won't be turned off
		AppUtils.keepScreenOn((Activity) context);
	}

	/**
	 * Pushes the preferences into the lyric pager and slide show; it runs at construction and
	 * after every preference change. number_of_lyric_lines is stored as a string and parsed, so a
	 * non-numeric value throws NumberFormatException here.
	 */
	protected final void applyPreferences() {
		// Colours are stored as ints; each falls back to its parsed default and is handed to the
		// pager as a formatted string.
		lyricDisplay.setLyricsInfo(
				Integer.parseInt(prefs.getString("number_of_lyric_lines", "3")),
				ColorPickerPreference.formatColor(prefs.getInt(
						"color_of_male_lyric",
						ColorPickerPreference.parseColor("#ff065BC4"))),
				ColorPickerPreference.formatColor(prefs.getInt(
						"color_of_female_lyric",
						ColorPickerPreference.parseColor("#ffff00ff"))),
				ColorPickerPreference.formatColor(prefs.getInt(
						"color_of_duet_lyric",
						ColorPickerPreference.parseColor("#ff4CB749"))));

		if (prefs.getBoolean("enable_animated_background", true)) {
			// slide show
			animHandler.removeCallbacks(backgroundRunnable);
			animHandler.postDelayed(backgroundRunnable, 10000);

		} else {
			animHandler.removeCallbacks(backgroundRunnable);
		}

		// Pages are rebuilt only when the line count changed since the last call, e.g. "3" to "4";
		// a colour change alone does not rebuild.
		if ((lastLyricLinesSetting != null)
				&& !lastLyricLinesSetting.equals(prefs.getString(
						"number_of_lyric_lines", "3")))
			lyricDisplay.rebuildPages();

		lastLyricLinesSetting = prefs.getString("number_of_lyric_lines", "3");
	}

	/**
	 * Reposts itself every ten seconds while running is true; see SlideShowRunnable.
	 */
	Runnable backgroundRunnable = new SlideShowRunnable(this);

	/**
	 * SlideShowRunnable stops reposting when this is false, while TimeUpdateRunnable keeps ticking
	 * but skips its updates.
	 */
	boolean running = true;

	private int counter = 0;

	/**
	 * Only clears the flag; an already posted slide-show callback still runs once and then does
	 * not repost.
	 */
	public final void disableAnimation() {
		running = false; // Boolean to stop the thread
	}

	/**
	 * Sets running again and restarts the slide show with the same remove-then-post step as
	 * applyPreferences; the time loop needs no restart because it kept posting itself.
	 */
	public final void enableAnimation() {
		try {
			// slide show
			running = true;
			if (prefs.getBoolean("enable_animated_background", true)) {
				animHandler.removeCallbacks(backgroundRunnable);
				animHandler.postDelayed(backgroundRunnable, 10000);
			} else {
				animHandler.removeCallbacks(backgroundRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows compression or upload progress only for the recording on screen, matched by _id.
	 * Status 1 shows compressProgress and status 3 shows uploadProgress, so status 3 with 42 gives
	 * the upload message ending "42%". A negative progress or any other status clears the line.
	 */
	public final void updateRecordingStatus(final long compressProgress,
			final long uploadProgress, Recording rec) {
		AppUtils.log("update status");

		if (recording != null && recording._id == rec._id) {
			if (recording.status == 1) {
				if (compressProgress >= 0)
					setStatusText("Đang nén bài thu âm: "
							+ String.valueOf(compressProgress) + "%");
				else {
					setStatusText("");
				}
			} else if (recording.status == 3) {
				if (uploadProgress >= 0)
					setStatusText("Đang gửi bài thu âm: "
							+ String.valueOf(uploadProgress) + "%");
				else {
					setStatusText("");
				}

			} else {
				setStatusText("");
			}
		}
	}

	/**
	 * Saves and uploads the displayed recording in the background; the task does not read the ""
	 * argument.
	 */
	public final void updateRecording() {
		new UpdateRecordingTask(this).execute("");
	}

	/**
	 * Null is ignored, so the previous text stays.
	 */
	final void setStatusText(String string) {
		if (string != null)
			statusText.setText(string);
	}

	/**
	 * A new task is made per call because an AsyncTask instance runs only once.
	 */
	public final void loadBackground() {
		new BackgroundLoadTask(this).execute();
	}

	/**
	 * Lists MainActivity.appStorageDir + "background/"; when that folder is missing,
	 * backgroundFiles keeps its old value.
	 */
	public final void scanBackgroundFiles() {
		String dirPath = MainActivity.appStorageDir + "background/";
		File dir = new File(dirPath);
		if (dir.exists() && dir.isDirectory()) {
			backgroundFiles = dir.listFiles();
		}
	}

	Runnable hideControlsRunnable = new HideControlsRunnable(this);

	/**
	 * Starts a song, or a new take when showRecording is true; the how-to dialog shows only while
	 * its MainActivity flag is unset. Mode goes back to MODE_NONE and the delay panel is hidden.
	 * compressed is read here, so the recorder that release and stopPlayback stop matches this
	 * take.
	 */
	public final void playSong(final Song nextSong, boolean showRecording) {
		if (showRecording
				&& !MainActivity.instructionOneShown) {
			final NewFeaturesDialog dialog = new NewFeaturesDialog(context,
					R.string.howtorecordingtitle, R.string.howtorecordingcontent);
			dialog.showOnce();
			MainActivity.instructionOneShown = true;
		}

		pendingRecording = showRecording;

		song = nextSong;
		mode = MODE_NONE;
		delayLayout.clearAnimation();
		delayLayout.setVisibility(View.INVISIBLE);

		singerText.setText(song.singerName);

		compressed = prefs.getBoolean("enable_compressed_recording", true);

		new PlaySongTask(this).execute(song);
	}

	/**
	 * Loads a stored recording in MODE_SAVED_RECORDING with its delay and effects. rec is
	 * dereferenced from rec.delay onward, so it must not be null.
	 */
	public final void showSavedRecording(final Recording rec) {
		if (!MainActivity.instructionTwoShown && rec != null
				&& rec.status == 1) {
			final NewFeaturesDialog dialog = new NewFeaturesDialog(context,
					R.string.howtosynchvocalandmusictitle,
					R.string.howtosynchvocalandmusiccontent);
			dialog.showOnce();
			MainActivity.instructionTwoShown = true;
		}

		if (!MainActivity.instructionThreeShown && rec != null
				&& rec.status == 4) {
			final NewFeaturesDialog dialog = new NewFeaturesDialog(context,
					R.string.howtoupdatetitle, R.string.howtoupdatecontent);
			dialog.showOnce();
			MainActivity.instructionThreeShown = true;
		}

		delayText.setText(String.valueOf(rec.delay));

		pendingRecording = false;
		// recording is set before the bars move because their listeners write into
		// recording.effects.
		recording = rec;
		singerText.setText(rec.song.singerName);
		mode = MODE_SAVED_RECORDING;

		song = rec.song;
		delayMinusButton.setEnabled(true);
		delayPlusButton.setEnabled(true);

		playButton.setEnabled(true);
		menuButton.setEnabled(true);
		delayMinusButton.setEnabled(true);
		delayPlusButton.setEnabled(true);

		// Clearing the animations drops any fillAfter offset left by HideControlsRunnable, so both
		// panels show in place.
		seekbarLayout.clearAnimation();
		delayLayout.clearAnimation();
		delayLayout.setVisibility(View.VISIBLE);

		new PlaySongTask(this).execute(rec.song);

		// Volumes go to the player directly here and again through the bar listeners when
		// setProgress changes a value.
		player.setPrimaryVolume(rec.effects.musicVolume);
		player.setSecondaryVolume(rec.effects.vocalVolume);

		musicVolumeBar.setProgress(rec.effects.musicVolume);
		vocalVolumeBar.setProgress(rec.effects.vocalVolume);
		echoBar.setProgress(rec.effects.echo);
		trebleBar.setProgress(rec.effects.treble);

		musicVolumeText.setText(String.valueOf(rec.effects.musicVolume));
		vocalVolumeText.setText(String.valueOf(rec.effects.vocalVolume));
		echoText.setText(String.valueOf(rec.effects.echo));
		trebleText.setText(String.valueOf(rec.effects.treble));
	}

	/**
	 * Switches to a live recording. mode is set before stopPlayback so that its save prompt, which
	 * needs MODE_NONE, is skipped.
	 */
	public final void showRecording(final Recording rec, final boolean playAudio) {
		mode = MODE_LIVE_RECORDING;

		// reset
		stopPlayback();
		pendingRecording = false;

		// The outgoing recording is marked stopped before it is replaced.
		if (recording != null)
			recording.isPlaying = false;

		recording = rec;
		if (playAudio) {
			delayMinusButton.setEnabled(true);
			delayPlusButton.setEnabled(true);

			delayText.setText(String.valueOf(rec.delay));
			playButton.setEnabled(true);
			menuButton.setEnabled(true);
			delayMinusButton.setEnabled(true);
			delayPlusButton.setEnabled(true);

			seekbarLayout.clearAnimation();
			delayLayout.clearAnimation();
			delayLayout.setVisibility(View.VISIBLE);

			player.setPrimaryVolume(rec.effects.musicVolume);
			player.setSecondaryVolume(rec.effects.vocalVolume);
			musicVolumeBar.setProgress(rec.effects.musicVolume);
			vocalVolumeBar.setProgress(rec.effects.vocalVolume);
			echoBar.setProgress(rec.effects.echo);
			trebleBar.setProgress(rec.effects.treble);

			musicVolumeText.setText(String.valueOf(rec.effects.musicVolume));
			vocalVolumeText.setText(String.valueOf(rec.effects.vocalVolume));
			echoText.setText(String.valueOf(rec.effects.echo));
			trebleText.setText(String.valueOf(rec.effects.treble));
		} else {
			// Without audio the delay panel stays hidden.
			delayLayout.clearAnimation();
			delayLayout.setVisibility(View.INVISIBLE);
		}

		song = rec.song;

		singerText.setText(rec.song.singerName);

		new PlaySongTask(this).execute(rec.song);
	}

	/**
	 * Tears down playback. It stops the recorder that matches compressed, removes the timer and
	 * slide-show callbacks and the preference listener, closes the cursor and stops the player.
	 */
	public final void release() {

		if (!compressed) {
			AudioRecorder.stop();
		} else {
			try {
				Recorder.stop();
			} catch (ExceptionInInitializerError e) {
				// If Recorder's class cannot initialise, compressed recording is turned off in the
				// preferences so the next playSong picks AudioRecorder.
				prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.instance);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_compressed_recording", false);
				editor.commit();
			}
		}

		uiHandler.removeCallbacks(timeUpdateRunnable);
		animHandler.removeCallbacks(backgroundRunnable);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

		if (cursor != null)
			cursor.close();

		player.stop();
	}

	// periodically updates the time text, seek bar and lyrics
	Runnable timeUpdateRunnable = new TimeUpdateRunnable(this);

	/**
	 * Shows the score popup, counting up to the given score (a percentage).
	 */
	public final void showScore(int score) {
		new ScorePopupTask(this).execute(score);
	}

	/**
	 * Type 1 lyrics with lines are shown synced; type 0 content is shown as plain text. Otherwise
	 * the display keeps its earlier contents. The title gets " - MS" plus privatedId when a lyric
	 * is selected. On an exception the title is not updated.
	 */
	public final void loadLyrics(Song nextSong) {
		try {
			song = nextSong;
			// Fetched on every call but used only when the selected lyric is of type 1.
			lyricLines = RemoteApi.getSelectedLyricLines(context, nextSong);

			if (nextSong.selectedLyric != null
					&& nextSong.selectedLyric.type.longValue() == 1L
					&& lyricLines != null) {
				lyricDisplay.setLines(lyricLines);
				plainLyricText.setText("");
			} else if (nextSong.selectedLyric != null
					&& nextSong.selectedLyric.type.longValue() == 0L)
				// just show the lyric lines as plain text
			{
				lyricDisplay.rebuildPages();
				setLyricText(song.selectedLyric.content);
			}

			titleText.setText(song.songName
					+ (nextSong.selectedLyric != null ? (" - MS" + nextSong.selectedLyric.privatedId)
							: ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void showRecordingPanel() {
		if (pendingRecording)
			recLayout.setVisibility(View.VISIBLE);
	}

	public final void hideRecordingPanel() {
		if (recLayout != null)
			recLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Pauses the player and the timer. For a pending live take with a vocalUrl, it also stops the
	 * recorder and asks whether to save; Yes is handled by SaveRecordingYesListener and No does
	 * nothing.
	 */
	public final void stopPlayback() {
		try {
			if (recording != null)
				recording.isPlaying = false;
		} catch (NullPointerException e) {
			AppUtils.logError();
		}

		// Pause rather than stop, so the play button resumes from the same position.
		player.pause();
		playButton.setImageResource(R.drawable.play36p);
		seekBar.setEnabled(false);

		if (uiHandler != null && timeUpdateRunnable != null)
			uiHandler.removeCallbacks(timeUpdateRunnable);

		// Only a new take in MODE_NONE with a vocalUrl is stopped and offered for saving; saved
		// and live recordings just pause.
		if (mode == MODE_NONE && pendingRecording && recording != null
				&& recording.vocalUrl != null) {
			// The recorder stopped is the one compressed chose in playSong.
			if (!compressed) {
				AudioRecorder.stop();
			} else {
				Recorder.stop();
			}

			try {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage(R.string.confirmSavingRecording);
				dialog.setPositiveButton(R.string.yes, new SaveRecordingYesListener(this));

				dialog.setNegativeButton(R.string.no, new SaveRecordingNoListener(this));

				try {
					dialog.show();
				} catch (Exception e) {
					AppUtils.logError();
				}
			} catch (Exception e) {
				AppUtils.logError();
			}
		}
	}

	public final void refreshLyrics() {
		lyricDisplay.autoFitText();
	}

	/**
	 * The plain-lyric style (bold Arial, size 30, white with a black shadow) is set again on each
	 * call.
	 */
	public final void setLyricText(String lyrictext) {
		plainLyricText.setTypeface(Typeface.create("Arial", Typeface.BOLD));
		plainLyricText.setTextSize(30);
		plainLyricText.setTextColor(Color.parseColor("#FFFFFF"));
		plainLyricText.setShadowLayer(2, 1, 1, Color.BLACK);
		plainLyricText.setText(lyrictext);
	}

}
