/*
 * Lets the user time lyrics against the song's audio: buttons stamp the player's current time onto
 * the current word, or move between words and lines and seek the player to match. A static
 * MediaPlayer, Handler and progressUpdater are shared by every instance; progressUpdater re-posts
 * itself every 100 ms while playing to refresh the time text and seek bar. Pausing disables the
 * sync and navigation buttons, and starting playback or releasing the seek bar enables them again.
 * loadLyrics hands the activity's lyrics to LyricsShowView and, while lyricsLoaded is false,
 * starts a LoadSongTask for the song, so the context must be a LyricsEditorActivity.
 */
package zalroria.ikara.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class SyncView extends RelativeLayout {
	/**
	 * Static, so a single player is shared by every SyncView, by progressUpdater and by
	 * releasePlayer.
	 */
	public static MediaPlayer player = null;
	Context context;
	LyricsShowView lyricsView;
	Button syncButton;
	Button nextWordButton;
	Button previousLineButton;
	Button nextLineButton;
	ImageButton playButton;
	/**
	 * Static so the static progressUpdater can write to them; each new SyncView replaces them, so
	 * the updater drives the most recently built view.
	 */
	static TextView timeText;
	static SeekBar seekBar;
	boolean lyricsLoaded = false;
	/**
	 * new Handler() binds to the looper of the thread that first initialises this class, and
	 * progressUpdater runs on that thread.
	 */
	public static Handler handler = new Handler();
	/**
	 * Shown after the slash in timeText by progressUpdater.
	 */
	static String duration = null;
	static String currentTime = null;

	public static Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			try {
				// Re-posting only while playing lets the loop end by itself once playback stops;
				// the catch covers a player whose state does not allow isPlaying or
				// getCurrentPosition.
				if (player.isPlaying()) {
					handler.postDelayed(this, 100);
					int pos = player.getCurrentPosition();
					currentTime = AppUtils.formatTime(pos);
					timeText.setText(currentTime + "/" + duration);
					seekBar.setProgress(pos);
				}
			} catch (IllegalStateException ex) {
				AppUtils.logError();
			}
		}

	};

	public SyncView(final Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sync_view, null);
		lyricsView = (LyricsShowView) view.findViewById(R.id.lyricsShowView);
		syncButton = (Button) view.findViewById(R.id.syncButton);
		nextWordButton = (Button) view.findViewById(R.id.nextWordButton);
		previousLineButton = (Button) view
				.findViewById(R.id.previousLineButton);
		nextLineButton = (Button) view.findViewById(R.id.nextLineButton);
		syncButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The position in milliseconds is turned into seconds, so 12345 ms stamps 12.345
				// on the current word.
				lyricsView.syncWord(((float) (player.getCurrentPosition())) / 1000f);
			}
		});

		nextWordButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				lyricsView.nextWord();
			}
		});

		previousLineButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// previousLine takes and returns seconds; the result is rounded back to
				// milliseconds for seekTo, so 8.2 becomes 8200.
				float time = lyricsView.previousLine(((float) (player
						.getCurrentPosition())) / 1000f);
				player.seekTo(Math.round(time * 1000));
			}
		});

		nextLineButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = player.getCurrentPosition();
				// A null from nextLine leaves the player where it is.
				Float displayTime = lyricsView.nextLine();
				if (displayTime != null) {
					player.seekTo(Math.round(displayTime * 1000));
				}
			}

		});

		addView(view);
		playButton = (ImageButton) view.findViewById(R.id.imageButton1);
		timeText = (TextView) view.findViewById(R.id.textView1);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (player != null) {
						if (player.isPlaying()) {
							player.pause();
							playButton.setImageResource(R.drawable.play36p);
							syncButton.setEnabled(false);
							nextWordButton.setEnabled(false);
							nextLineButton.setEnabled(false);
							previousLineButton.setEnabled(false);
							if (handler != null && progressUpdater != null) {
								handler.removeCallbacks(progressUpdater);
							}
						} else {
							player.start();

							if (handler != null && progressUpdater != null) {
								// Removing any pending updater before posting keeps one 100 ms
								// loop; without it, repeated play taps would stack callbacks and
								// update faster.
								handler.removeCallbacks(progressUpdater);
							}
							handler.postDelayed(progressUpdater, 100);
							playButton.setImageResource(R.drawable.pause36p);
							syncButton.setEnabled(true);
							nextWordButton.setEnabled(true);
							nextLineButton.setEnabled(true);
							previousLineButton.setEnabled(true);
						}
					}
				} catch (IllegalStateException ex) {
					AppUtils.logError();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int msec,
					boolean fromTouch) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					if (player != null) {
						int progress = seekBar.getProgress();
						// start comes before seekTo, so releasing the thumb always resumes
						// playback from the dropped position, even if the player was paused.
						player.start();
						player.seekTo(progress);
						lyricsView
								.updateTime(((float) player.getCurrentPosition()) / 1000);

						if (handler != null && progressUpdater != null) {
							handler.removeCallbacks(progressUpdater);
						}
						handler.postDelayed(progressUpdater, 100);
						playButton.setImageResource(R.drawable.pause36p);
						syncButton.setEnabled(true);
						nextWordButton.setEnabled(true);
						nextLineButton.setEnabled(true);
						previousLineButton.setEnabled(true);
					}
				} catch (IllegalStateException ex) {
					AppUtils.logError();
				}
			}
		});
	}

	public void loadLyrics() {
		lyricsView.setLyrics(((LyricsEditorActivity) context).lyricsText,
				((LyricsEditorActivity) context).lyrics);
		if (!lyricsLoaded) {
			Song song = ((LyricsEditorActivity) context).song;
			new LoadSongTask(this).execute(song);
			lyricsView.setCurrentLine(0);
			lyricsView.setCurrentWord(0);
		}
	}

	public void seekToWord(int lineIndex, int wordIndex) {
		lyricsView.setCurrentLine(lineIndex);
		lyricsView.setCurrentWord(wordIndex);
		if (player != null) {
			// The cursor moves even when getWordTime returns null, but then the player is not
			// touched.
			Float time = lyricsView.getWordTime(lineIndex, wordIndex);
			if (time != null) {
				if (player.isPlaying()) {
					player.seekTo(Math.round(time * 1000));
				} else {
					// start briefly so the seek takes effect, then pause once it completes
					player.start();
					// The listener removes itself after one completion, so later seeks made while
					// playing do not pause the player.
					player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							mp.pause();
							mp.setOnSeekCompleteListener(null);
						}
					});
					player.seekTo(Math.round(time * 1000));
					// While paused, progressUpdater is not running, so the seek bar is moved here
					// by hand.
					seekBar.setProgress(Math.round(time * 1000));
				}
			}
		}
	}

	/**
	 * Makes the same state changes as pausing with the play button, for callers outside this view;
	 * it does nothing when the player is not playing.
	 */
	public void pausePlayback() {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				playButton.setImageResource(R.drawable.play36p);
				syncButton.setEnabled(false);
				nextWordButton.setEnabled(false);
				nextLineButton.setEnabled(false);
				previousLineButton.setEnabled(false);
				if (handler != null && progressUpdater != null) {
					handler.removeCallbacks(progressUpdater);
				}
			}
		} catch (IllegalStateException ex) {
			AppUtils.logError();
		}
	}

	/**
	 * Stops the player only if it is playing, then releases it; an IllegalStateException from
	 * either call is logged rather than thrown.
	 */
	public static void releasePlayer() {
		try {
			if (player != null && player.isPlaying()) {
				player.stop();
			}
			if (player != null) {
				player.release();
			}
		} catch (IllegalStateException ex) {
			AppUtils.logError();
		}
	}
}
