/*
 * Loads a song for the player view and starts it on a background thread, in one of three ways
 * chosen by screen.mode: the backing track alone with optional recording or scoring, the track
 * mixed with a saved recording's vocal, or a live recording's online mp3. onPreExecute disables
 * the controls and stops any recorder, then doInBackground runs prepareSong, which picks a lyric,
 * builds the score tracker, starts the player and recorder, and returns a status string.
 * onPostExecute turns that string into lyric display, control states or an error toast. All state
 * is shared through PlayerView fields, which LyricsLoaderThread and PlaybackCompletionListener
 * reach through this task.
 */
package zalroria.ikara.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.IOException;
import java.util.Iterator;

import zalroria.ikara.AudioRecorder;
import zalroria.ikara.DualMediaPlayer;
import zalroria.ikara.Recorder;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.ScoreTracker;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Effects;
import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class PlaySongTask extends AsyncTask<Song, Integer, String> {
    /**
     * Shared with the helper thread and the completion listener, which read it as owner.screen.
     */
    final PlayerView screen;
    /**
     * The song prepareSong works on, set from the first execute argument and replaced if
     * refreshed; it is not written back to screen.song, and the error toasts name it.
     */
    private Song song;
    /**
     * Read once from enable_scoring_function, default false, when the task is built, so a
     * preference change only affects the next task.
     */
    private boolean scoringEnabled;

    public PlaySongTask(PlayerView playerView) {
        this.screen = playerView;
        scoringEnabled = screen.prefs.getBoolean("enable_scoring_function", false);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The loading bar stays up and the controls stay disabled until onPostExecute.
        this.screen.loadingBar.setVisibility(View.VISIBLE);
        this.screen.playButton.setEnabled(false);
        this.screen.seekBar.setEnabled(false);
        // Whichever recorder the compressed setting selects is stopped before a new song loads.
        if (!this.screen.compressed) {
            AudioRecorder.stop();
        } else {
            try {
                Recorder.stop();
            } catch (ExceptionInInitializerError e) {
                this.screen.prefs =
                        PreferenceManager.getDefaultSharedPreferences(
                                MainActivity.instance);
                SharedPreferences.Editor edit = this.screen.prefs.edit();
                edit.putBoolean("enable_compressed_recording", false);
                edit.commit();
            }
        }
    }

    @Override
    protected final String doInBackground(Song... params) {
        return prepareSong(params);
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The title is the song name plus the lyric's privatedId: songName Abc with privatedId
            // 7 shows "Abc - MS7", and without a selected lyric only the name shows.
            this.screen.titleText.setText(this.screen.song.songName
                                          + (this.screen.song.selectedLyric != null ? " - MS" + this.screen.song.selectedLyric.privatedId : ""));
            // prepareSong returns only SUCCESSFUL, UNSUCCESSFUL or PROCESSING, so result is never
            // null here.
            if (result.equals("SUCCESSFUL")) {
                try {
                    if (this.screen.mode == PlayerView.MODE_NONE && this.screen.pendingRecording) {
                        this.screen.showRecordingPanel();
                    }
                    if (this.screen.recording != null) {
                        this.screen.recording.isPlaying = true;
                    }
                    // When fewer lyrics are loaded than the song reports, the full song is fetched
                    // again on a separate thread. A null list counts as none loaded.
                    if (this.screen.mode == PlayerView.MODE_NONE
                            && this.screen.song.numberOfLyrics != (this.screen.song.lyrics == null ? 0 : this.screen.song.lyrics.size())) {
                        new LyricsLoaderThread(this).start();
                    }
                    // type 1: timed lyric lines, type 0: plain lyric text
                    if (this.screen.song.selectedLyric != null
                            && this.screen.song.selectedLyric.type.longValue() == 1L
                            && this.screen.lyricLines != null) {
                        this.screen.lyricDisplay.setLines(this.screen.lyricLines);
                        this.screen.plainLyricText.setText("");
                    } else if (this.screen.song.selectedLyric != null
                            && this.screen.song.selectedLyric.type.longValue() == 0L) {
                        this.screen.lyricDisplay.rebuildPages();
                        this.screen.setLyricText(this.screen.song.selectedLyric.content);
                    } else {
                        this.screen.lyricDisplay.rebuildPages();
                        this.screen.plainLyricText.setText("");
                    }
                    // Free and live modes show the pause icon and allow seeking; a saved recording
                    // shows play, and its seek bar is kept off again at the end of this method.
                    if (this.screen.mode == PlayerView.MODE_NONE
                            || this.screen.mode == PlayerView.MODE_LIVE_RECORDING) {
                        this.screen.playButton.setImageResource(R.drawable.pause36p);
                        this.screen.seekBar.setEnabled(true);
                    } else {
                        this.screen.playButton.setImageResource(R.drawable.play36p);
                        this.screen.seekBar.setEnabled(false);
                    }
                    this.screen.totalTime = AppUtils.formatTime(this.screen.player.getDuration());
                    // The seek bar's maximum is the raw player duration, so progress values set
                    // elsewhere must use the same units.
                    this.screen.seekBar.setMax(this.screen.player.getDuration());
                    // The recorder returned no file path for a requested recording; playback goes
                    // on but the user is warned.
                    if (this.screen.mode == PlayerView.MODE_NONE
                            && this.screen.pendingRecording
                            && this.screen.recording.vocalUrl == null) {
                        AppUtils.showToast(this.screen.context, R.string.errorRecording);
                    }
                } catch (IllegalStateException e) {
                    AppUtils.logError();
                }
            } else if (result.equals("UNSUCCESSFUL")) {
                AppUtils.showToast(this.screen.context, String.format(
                                       this.screen.context.getResources().getString(R.string.playingError),
                                       song.songName));
            } else if (result.equals("PROCESSING")) {
                AppUtils.showToast(this.screen.context, String.format(
                                       this.screen.context.getResources().getString(R.string.processing),
                                       song.songName));
            }
            // Controls are re-enabled for every result, not only success, but a saved
            // recording's seek bar waits for the play button.
            this.screen.loadingBar.setVisibility(View.INVISIBLE);
            this.screen.playButton.setEnabled(true);
            this.screen.seekBar.setEnabled(this.screen.mode != PlayerView.MODE_SAVED_RECORDING);
        } catch (Exception e) {
            AppUtils.logError();
        }
    }

    /**
     * Runs on the background thread, in order: stop time updates, fetch live data, refresh the
     * song, pick a lyric, load its lines, start the player, start the recorder, then hook
     * completion and time updates. Any exception from any step makes the result UNSUCCESSFUL.
     */
    private String prepareSong(Song... params) {
        String result;
        song = params[0];
        // Stops time updates from an earlier playback; they are posted again only after this load
        // succeeds.
        if (this.screen.uiHandler != null && this.screen.timeUpdateRunnable != null) {
            this.screen.uiHandler.removeCallbacks(this.screen.timeUpdateRunnable);
        }
        try {
            // A live recording needs its server record for the mp3 address; while
            // statusOfProcessing is 1 the task stops here with PROCESSING and nothing plays.
            if (this.screen.mode == PlayerView.MODE_LIVE_RECORDING) {
                Recording recording = RemoteApi.getRecording(this.screen.context, this.screen.recording.recordingId);
                this.screen.recording.onlineMp3Recording = recording.vocalUrl;
                if (recording.statusOfProcessing.longValue() == 1L) {
                    return "PROCESSING";
                }
            }
            // Without a songUrl the song is fetched again; live mode skips this because it plays
            // only the recording.
            if (song.songUrl == null && this.screen.mode != PlayerView.MODE_LIVE_RECORDING) {
                song = RemoteApi.refreshSong(this.screen.context, song);
            }
            // The saved recording stores a lyric key; the first lyric whose key equals it becomes
            // selected, and with no match the general choice below runs.
            if (this.screen.mode == PlayerView.MODE_SAVED_RECORDING && song.lyrics != null && this.screen.recording.selectedLyric != null) {
                for (Lyric lyric : song.lyrics) {
                    if (lyric.key.equals(this.screen.recording.selectedLyric)) {
                        song.selectedLyric = lyric;
                        break;
                    }
                }
            }
            // A lyric is chosen only when none is selected. With several, the first one owned by
            // the current user wins, then the approved one, then the first in the list, so for
            // lyrics [A approved, B by the user] B is chosen. A single lyric is taken as is, and
            // an empty list leaves none selected.
            if (song.selectedLyric == null && song.lyrics != null) {
                if (song.lyrics.size() > 1) {
                    Lyric approvedLyric = null;
                    Iterator<Lyric> it = song.lyrics.iterator();
                    while (it.hasNext()) {
                        Lyric lyric = it.next();
                        if (song.approvedLyric != null && song.approvedLyric.equals(lyric.key)) {
                            approvedLyric = lyric;
                        }
                        if (lyric.ownerId.equals(AppUtils.getUserId(this.screen.context))) {
                            song.selectedLyric = lyric;
                            break;
                        }
                    }
                    if (song.selectedLyric == null && approvedLyric != null) {
                        song.selectedLyric = approvedLyric;
                    }
                    if (song.selectedLyric == null) {
                        song.selectedLyric = song.lyrics.get(0);
                    }
                } else if (song.lyrics.size() == 1) {
                    song.selectedLyric = song.lyrics.get(0);
                }
            }
            // Fetched for whichever lyric ended up selected; these lines feed both the lyric
            // display and scoring.
            this.screen.lyricLines = RemoteApi.getSelectedLyricLines(this.screen.context, song);
            // Scoring needs at least one lyric line and the preference. Otherwise scoreTracker is
            // null and later checks skip scoring.
            if (this.screen.lyricLines == null || this.screen.lyricLines.size() <= 0 || !scoringEnabled) {
                this.screen.scoreTracker = null;
            } else {
                this.screen.scoreTracker = new ScoreTracker(this.screen.lyricLines);
            }
            if (this.screen.mode == PlayerView.MODE_NONE) {
                // A downloaded copy is played in preference to the remote URL.
                if (song.localSongUrl != null) {
                    this.screen.player.playSingleTrack(song.localSongUrl, null, this.screen.context);
                } else {
                    // songs stored as .jpg get an mp3 fallback URL
                    String fallbackUrl = null;
                    // A songUrl ending in .jpg gets a fallback mp3 address built from song._id,
                    // handed to the player alongside the main URL.
                    if (song.songUrl.endsWith(".jpg")) {
                        fallbackUrl = "http://data2.songs.example/data/karaokes/zg/" + song._id + ".mp3";
                    }
                    this.screen.player.playSingleTrack(song.songUrl, fallbackUrl, this.screen.context);
                }
            }
            if (this.screen.mode == PlayerView.MODE_SAVED_RECORDING) {
                if (song.localSongUrl != null) {
                    // The backing track and the recording's vocal file play together, with the
                    // vocal shifted by recording.delay.
                    this.screen.player.playDual(song.localSongUrl, this.screen.recording.vocalUrl, null, DualMediaPlayer.MODE_SINGLE, this.screen.recording.delay, this.screen.context);
                } else {
                    String fallbackUrl = null;
                    if (song.songUrl.endsWith(".jpg")) {
                        fallbackUrl = "http://data2.songs.example/data/karaokes/zg/" + song._id + ".mp3";
                    }
                    this.screen.player.playDual(song.songUrl, this.screen.recording.vocalUrl, fallbackUrl, DualMediaPlayer.MODE_SINGLE, this.screen.recording.delay, this.screen.context);
                }
            }
            if (this.screen.mode == PlayerView.MODE_LIVE_RECORDING) {
                // Only the mp3 address fetched from the server at the start of this method is
                // played.
                this.screen.player.playSingleTrack(this.screen.recording.onlineMp3Recording, null, this.screen.context);
            }
            // A new Recording with default mix settings (music and vocal 100, echo 50, treble 30)
            // is also created for scoring-only sessions. The recorder is given scoreTracker either
            // way.
            if ((scoringEnabled || this.screen.pendingRecording)
                    && this.screen.mode == PlayerView.MODE_NONE) {
                this.screen.recording = new Recording();
                this.screen.recording.effects = new Effects();
                this.screen.recording.effects.musicVolume = 100;
                this.screen.recording.effects.vocalVolume = 100;
                this.screen.recording.effects.echo = 50;
                this.screen.recording.effects.treble = 30;
                if (!this.screen.compressed) {
                    // The recorder's start returns the vocal file path; a null path is reported in
                    // onPostExecute.
                    this.screen.recording.vocalUrl =
                            AudioRecorder.start(this.screen.context,
                                                 this.screen.player, this.screen.scoreTracker,
                                                 this.screen.pendingRecording, this.screen);
                } else {
                    this.screen.recording.vocalUrl =
                            Recorder.start(this.screen.context,
                                            this.screen.player, this.screen.scoreTracker,
                                            this.screen.pendingRecording, this.screen);
                }
            }
            // Same condition as the start block above, so the read thread or encoder only runs
            // after its recorder has started without throwing.
            if (this.screen.mode == PlayerView.MODE_NONE
                    && (scoringEnabled || this.screen.pendingRecording)) {
                if (!this.screen.compressed) {
                    AudioRecorder.startReadThread();
                } else {
                    Recorder.startEncoder();
                }
            }
            // Set after playback has started; it handles the end of this track.
            this.screen.player.setListener(new PlaybackCompletionListener(this));
            // Time updates begin 100 ms after a successful start; PlaybackCompletionListener
            // removes them when the track ends.
            this.screen.uiHandler.postDelayed(this.screen.timeUpdateRunnable, 100);
            result = "SUCCESSFUL";
        } catch (IOException e) {
            AppUtils.logError();
            result = "UNSUCCESSFUL";
        } catch (IllegalStateException e) {
            AppUtils.logError();
            result = "UNSUCCESSFUL";
        } catch (IllegalArgumentException e) {
            AppUtils.logError();
            result = "UNSUCCESSFUL";
        } catch (Exception e) {
            AppUtils.logError();
            result = "UNSUCCESSFUL";
        }
        return result;
    }

    /**
     * Shows a given song's lyrics and title without touching playback. It stores the song in
     * screen.song, reloads the selected lyric's lines and uses the same three-way lyric display as
     * onPostExecute. The title is set outside the try, so it updates even if loading the lines
     * fails.
     */
    public final void showSong(Song result) {
        try {
            this.screen.song = result;
            this.screen.lyricLines = RemoteApi.getSelectedLyricLines(this.screen.context, this.screen.song);
            if (this.screen.song.selectedLyric != null && this.screen.song.selectedLyric.type.longValue() == 1L && this.screen.lyricLines != null) {
                this.screen.lyricDisplay.setLines(this.screen.lyricLines);
                this.screen.plainLyricText.setText("");
            } else if (this.screen.song.selectedLyric != null && this.screen.song.selectedLyric.type.longValue() == 0L) {
                this.screen.lyricDisplay.rebuildPages();
                this.screen.setLyricText(this.screen.song.selectedLyric.content);
            } else {
                this.screen.lyricDisplay.rebuildPages();
                this.screen.plainLyricText.setText("");
            }
        } catch (Exception e) {
                AppUtils.logError();
        }
        this.screen.titleText.setText(this.screen.song.songName
                                      + (this.screen.song.selectedLyric != null ? " - MS" + this.screen.song.selectedLyric.privatedId : ""));
    }
}
