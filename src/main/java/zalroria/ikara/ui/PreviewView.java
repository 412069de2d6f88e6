/*
 * Shows a song preview: a LyricsPager lyric display with a play/pause button, seek bar, time text
 * and buttons that shift the lyric timing. The player, handler, seek bar, time text, display and
 * duration text are static. PlayerPrepareTask fills them, and progressRunnable reads them every
 * 100 ms while playing to push the position into the display, text and bar. loadSongLyrics loads
 * the lines and starts preparation once per view. The play button does nothing until a player
 * exists. Each constructor overwrites the static widgets, so the most recently built view is the
 * one updated.
 */
package zalroria.ikara.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import zalroria.ikara.LyricsPager;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.v2.R;

public final class PreviewView extends RelativeLayout {

    /**
     * Null until the first PlayerPrepareTask runs; each prepare replaces it with a new object.
     */
    public static MediaPlayer player = null;
    /**
     * Bound to the looper of the thread that first initializes this class.
     */
    public static Handler handler = new Handler();
    static SeekBar seekBar;
    static TextView timeText;
    static LyricsPager display;
    static String durationText = null;
    static String positionText = null;
    Context context;
    ImageButton playButton;
    /**
     * Counted in 100 ms steps, unbounded in either direction, and reset to zero by each
     * constructor.
     */
    public static int lyricOffset = 0;
    TextView offsetText;
    private ImageButton decreaseButton, increaseButton;
    private LinearLayout displayLayout;
    private SharedPreferences prefs = null;
    /**
     * Set by PlayerPrepareTask.onPostExecute only on success.
     */
    boolean prepared = false;
    /**
     * The runnable reposts itself before updating, and only while playing, so a pause, completion
     * or removeCallbacks ends the loop.
     */
    public static Runnable progressRunnable = new Runnable() {
        public void run() {
            try {
                if (player.isPlaying()) {
                    handler.postDelayed(this, 100);
                    // With position 12345 ms and lyricOffset -2, the display gets (12345 - 200) /
                    // 1000 = 12.145 s, while the seek bar and time text use the raw 12345.
                    int position = player.getCurrentPosition();
                    // lyricOffset is counted in steps of 100 ms
                    display.setTime(((float) position + lyricOffset * 100) / 1000f);
                    positionText = AppUtils.formatTime(position);
                    timeText.setText(positionText + "/" + durationText);
                    seekBar.setProgress(position);
                }
            } catch (IllegalStateException e) {
                AppUtils.logError();
            }
        }
    };

    public PreviewView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root and then added as this layout's only child.
        View view = inflater.inflate(R.layout.preview_view, null);
        addView(view);
        this.displayLayout = (LinearLayout) view.findViewById(R.id.karaokeDisplayElement);
        // The context must be a LyricsEditorActivity; any other context makes this cast throw
        // ClassCastException.
        display = new LyricsPager((LyricsEditorActivity) context, this.displayLayout);
        playButton = (ImageButton) view.findViewById(R.id.imageButton1);
        timeText = (TextView) view.findViewById(R.id.textView1);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        decreaseButton = (ImageButton) view.findViewById(R.id.imageButton2);
        increaseButton = (ImageButton) view.findViewById(R.id.imageButton3);
        offsetText = (TextView) view.findViewById(R.id.textView4);
        // a new editor starts with no offset, as the text shows
        lyricOffset = 0;
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lyricOffset--;
                offsetText.setText(String.valueOf(lyricOffset));
            }
        });
        increaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                lyricOffset++;
                offsetText.setText(String.valueOf(lyricOffset));
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Before preparation the player is null and clicks are ignored; a released
                    // player throws IllegalStateException, which is logged.
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                            playButton.setImageResource(R.drawable.play36p);
                            seekBar.setEnabled(false);
                            if (handler != null && progressRunnable != null) {
                                handler.removeCallbacks(progressRunnable);
                            }
                        } else {
                            // Starting restarts polling, switches to the pause icon, enables
                            // seeking and rebuilds the lyric pages for the current time.
                            player.start();
                            handler.postDelayed(progressRunnable, 100);
                            playButton.setImageResource(R.drawable.pause36p);
                            seekBar.setEnabled(true);
                            display.rebuildPages();
                        }
                    }
                } catch (IllegalStateException e) {
                    AppUtils.logError();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
                try {
                    // Seeks are applied only while playing; the bar's progress is in milliseconds
                    // because its max is the duration.
                    if (player != null && player.isPlaying()) {
                        int position = arg0.getProgress();
                        player.seekTo(position);
                        display.rebuildPages();
                    }
                } catch (IllegalStateException e) {
                    AppUtils.logError();
                }
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });
        display.setLabels(getResources().getString(R.string.ready), getResources().getString(R.string.instrumental));

        // The line count is stored as a string preference; "3" is the default, and a non-numeric
        // value makes parseInt throw NumberFormatException.
        display.setLyricsInfo(Integer.parseInt(prefs.getString("number_of_lyric_lines", "3")),
                ColorPickerPreference.formatColor(prefs.getInt("color_of_male_lyric", ColorPickerPreference.parseColor("#ff065BC4"))),
                ColorPickerPreference.formatColor(prefs.getInt("color_of_female_lyric", ColorPickerPreference.parseColor("#ffff00ff"))),
                ColorPickerPreference.formatColor(prefs.getInt("color_of_duet_lyric", ColorPickerPreference.parseColor("#ff4CB749"))));

    }

    /**
     * Lyrics come from the hosting activity, which must be a LyricsEditorActivity.
     */
    public void loadSongLyrics() {
        String lyrics = AppUtils.convertLyrics(((LyricsEditorActivity) this.context).lyrics);
        ArrayList<Line> lines = AppUtils.toLines(lyrics);
        display.setLines(lines);
        if (!prepared) {
            PlayerPrepareTask prepare = new PlayerPrepareTask(this);
            prepare.execute(((LyricsEditorActivity) this.context).song);
        }
    }

    /**
     * Acts on the display of the most recently constructed view.
     */
    public static void refreshDisplay() {
        display.autoFitText();
    }

    public void pause() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.play36p);
                seekBar.setEnabled(false);
                if (handler != null && progressRunnable != null) {
                    handler.removeCallbacks(progressRunnable);
                }
            }
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }


    /**
     * The field keeps the released object; PlayerPrepareTask swaps in a new player on the next
     * prepare.
     */
    public static void release() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            if (player != null) {
                player.release();
            }
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }
}
