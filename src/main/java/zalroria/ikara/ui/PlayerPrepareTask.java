/*
 * Prepares the shared MediaPlayer kept in PreviewView's static fields for one song, off the UI
 * thread, while a spinner dialog is shown. doInBackground releases any earlier player, stops
 * progress polling, opens the song's local file or URL, prepares the player synchronously and
 * schedules progressRunnable. It reports the outcome as the string "SUCCESSFUL" or "UNSUCCESSFUL".
 * onPostExecute acts on that string: on success it sets up the seek bar and duration text and
 * marks the preview prepared; on failure it shows a toast naming the song. The dialog is dismissed
 * in both cases.
 */
package zalroria.ikara.ui;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

final class PlayerPrepareTask extends AsyncTask<Song, Void, String> {
    /**
     * Set in doInBackground and read in onPostExecute, so the failure toast can name the song.
     */
    private Song song;
    final PreviewView preview;
    private ProgressDialog progressDialog;

    PlayerPrepareTask(PreviewView preview) {
        this.preview = preview;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Empty title and an indeterminate spinner; the dialog created here is the one
        // onPostExecute dismisses.
        this.progressDialog = ProgressDialog.show(this.preview.context, "", "Loading. Please wait...", true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected final String doInBackground(Song... params) {
        String ret;
        // Only the first Song passed to execute is used.
        this.song = params[0];
        try {
            try {
                // The old player is stopped and released before the static field is replaced; an
                // IllegalStateException from a player in a bad state is logged and preparation
                // goes on.
                if (PreviewView.player != null) {
                    if (PreviewView.player.isPlaying()) {
                        PreviewView.player.stop();
                    }
                    PreviewView.player.release();
                }
            } catch (IllegalStateException e) {
                AppUtils.logError();
            }
            // Pending progress updates are removed so the runnable does not poll the old player.
            if (PreviewView.handler != null
                    && PreviewView.progressRunnable != null) {
                PreviewView.handler.removeCallbacks(PreviewView.progressRunnable);
            }
            PreviewView.player = new MediaPlayer();
            PreviewView.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Sources are tried in this order: localSongUrl, then a songUrl containing
            // "zalroria.ikara" opened as a file, and otherwise songUrl handed to the player as is.
            if (song.localSongUrl != null) {
                // MediaPlayer lets the caller close the descriptor once setDataSource returns, so
                // the finally block closes the stream even if setDataSource throws.
                FileInputStream fileInputStream = new FileInputStream(song.localSongUrl);
                try {
                    PreviewView.player.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }
            } else {
                if ((song.songUrl != null)
                        && (song.songUrl.contains("zalroria.ikara"))) {
                    FileInputStream fileInputStream = new FileInputStream(
                            song.songUrl);
                    try {
                        PreviewView.player.setDataSource(fileInputStream.getFD());
                    } finally {
                        fileInputStream.close();
                    }
                } else {
                    PreviewView.player.setDataSource(song.songUrl);
                }
            }
            PreviewView.player.setLooping(false);
            // prepare() blocks until the source is ready, which is why this runs in
            // doInBackground; an IOException or IllegalStateException here gives "UNSUCCESSFUL".
            PreviewView.player.prepare();
            PreviewView.player.setVolume(1.0f, 1.0f);
            // When playback ends, the play icon returns, seeking is disabled and polling stops.
            PreviewView.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            preview.playButton.setImageResource(R.drawable.play36p);
                            PreviewView.seekBar.setEnabled(false);
                            if (PreviewView.handler != null
                                    && PreviewView.progressRunnable != null) {
                                PreviewView.handler.removeCallbacks(PreviewView.progressRunnable);
                            }
                        }
                    });
            // The runnable reschedules itself only while the player is playing, so on a freshly
            // prepared, stopped player it runs once and ends.
            PreviewView.handler.postDelayed(PreviewView.progressRunnable, 100);
            ret = "SUCCESSFUL";
        } catch (IOException e) {
            AppUtils.logError();
            ret = "UNSUCCESSFUL";
        } catch (IllegalStateException e) {
            AppUtils.logError();
            ret = "UNSUCCESSFUL";
        }
        return ret;
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equals("SUCCESSFUL")) {
            try {
                this.preview.playButton.setImageResource(R.drawable.play36p);
                PreviewView.seekBar.setEnabled(false);
                // The duration in milliseconds becomes the seek bar maximum, so the positions
                // progressRunnable writes map directly onto the bar.
                PreviewView.durationText = AppUtils.formatTime(PreviewView.player.getDuration());
                PreviewView.seekBar.setMax(PreviewView.player.getDuration());
                // Makes later loadSongLyrics calls skip starting another prepare task.
                this.preview.prepared = true;
            } catch (IllegalStateException e) {
                AppUtils.logError();
            }
        } else if (result.equals("UNSUCCESSFUL")) {
            // R.string.playingError is used as a format string filled with the song name.
            AppUtils.showToast(this.preview.context,
                    String.format(this.preview.context.getResources().getString(
                            R.string.playingError), song.songName));

        }
        progressDialog.dismiss();
    }
}
