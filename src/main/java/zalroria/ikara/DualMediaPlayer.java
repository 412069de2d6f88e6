/*
 * Plays one audio track, or two tracks at once on two MediaPlayer instances, with the second track
 * kept offset in milliseconds from the first. prepare releases the previous players, builds and
 * prepares new ones, and starts them. In dual mode it also posts syncTask, which re-posts itself
 * on the handler every 10 s to correct drift. Seeks go only to the primary player;
 * PrimarySeekListener then moves the secondary to the same position plus offset. When the primary
 * finishes, PlaybackCompletionListener stops the secondary and calls notifyComplete. The
 * package-private fields are read and written directly by those listener and sync classes, so they
 * form shared state.
 */
package zalroria.ikara;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import zalroria.ikara.common.AppUtils;

public final class DualMediaPlayer {
    public static int MODE_SINGLE = 0;
    public static int MODE_DUAL = 1;
    /**
     * True when prepare got no secondary URL; the listeners and the sync task check it before
     * touching secondaryPlayer.
     */
    boolean singleTrack;
    /**
     * Last position passed to seekTo; PrimarySeekListener adds offset to it to find the secondary
     * target.
     */
    int seekPosition;
    /**
     * Secondary position is kept at primary position plus this many milliseconds; prepare sets it
     * only in dual mode, and setOffset can change it.
     */
    int offset;
    /**
     * prepare replaces both players and stop releases them; most calls on a released MediaPlayer
     * throw IllegalStateException, so prepare must run again before further use.
     */
    MediaPlayer primaryPlayer = new MediaPlayer();
    MediaPlayer secondaryPlayer = new MediaPlayer();
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * syncTask runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Written by SyncSeekListener with the lag it measures after a corrective seek.
     */
    public long syncDelay = 0;
    PlaybackListener listener;

    /**
     * One shared instance, so removeCallbacks in pause, stop and notifyComplete cancels every
     * pending run.
     */
    Runnable syncTask = new SyncRunnable(this);

    /**
     * primaryUrl must be non-null or IOException is thrown, and offset must be non-null whenever
     * secondaryUrl is given because it is unboxed; type is only logged.
     */
    private void prepare(String primaryUrl, String secondaryUrl, String fallbackUrl, Integer type, Integer offset, Context context) throws IOException {
        if (primaryUrl == null) {
            throw new IOException();
        }
        Log.d("URL1", primaryUrl);
        if (secondaryUrl != null) {
            Log.d("URL2", secondaryUrl);
            Log.d("TYPE", String.valueOf(type));
        }
        if (secondaryUrl == null) {
            singleTrack = true;
        } else {
            singleTrack = false;
            this.offset = offset;
        }
        // Old players may already be released, for example after stop(), so IllegalStateException
        // is ignored here and on the secondary below.
        try {
            if (primaryPlayer.isPlaying()) {
                primaryPlayer.stop();
            }
            primaryPlayer.release();
        } catch (IllegalStateException e) {
        }
        try {
            if (secondaryPlayer.isPlaying()) {
                secondaryPlayer.stop();
            }
            secondaryPlayer.release();
        } catch (IllegalStateException e) {
        }
        primaryPlayer = new MediaPlayer();
        primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // local files are opened through a file descriptor
        if (primaryUrl.contains("zalroria.ikara")) {
            // The stream is closed in finally even when setDataSource throws.
            FileInputStream fis = new FileInputStream(primaryUrl);
            try {
                primaryPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
        } else {
            primaryPlayer.setDataSource(primaryUrl);
        }
        primaryPlayer.setLooping(false);
        // On any prepare failure the fallback URL is tried once; if that also fails, its exception
        // propagates, and with no fallback an IOException is thrown.
        try {
            primaryPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (fallbackUrl != null) {
                // a failed prepare leaves the player in its error state
                primaryPlayer.reset();
                primaryPlayer.setDataSource(fallbackUrl);
                primaryPlayer.setLooping(false);
                primaryPlayer.prepare();
            } else {
                throw new IOException();
            }
        }
        // Listeners go only on the primary, so a primary seek drives the secondary seek and
        // primary completion ends both.
        primaryPlayer.setVolume(1, 1);
        primaryPlayer.setOnSeekCompleteListener(new PrimarySeekListener(this));
        primaryPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        // In single mode secondaryPlayer stays the instance released above, which is why every
        // secondary access is guarded by singleTrack.
        if (!singleTrack) {
            secondaryPlayer = new MediaPlayer();
            secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (secondaryUrl.contains("zalroria.ikara")) {
                FileInputStream fis = new FileInputStream(secondaryUrl);
                try {
                    secondaryPlayer.setDataSource(fis.getFD());
                }
                catch (Exception e) {
                    try {
                        secondaryPlayer.setDataSource("file://" + secondaryUrl);
                    } catch (Exception e1) {
                        AppUtils.logError();
                        secondaryPlayer.setDataSource(context, Uri.parse("file://" + secondaryUrl));
                    }
                }
                finally {
                    fis.close();
                }
            } else {
                secondaryPlayer.setDataSource(secondaryUrl);
            }
            secondaryPlayer.setLooping(false);
            // No fallback here: a failure propagates with the primary already prepared but not
            // started.
            secondaryPlayer.prepare();
            secondaryPlayer.setVolume(1, 1);
        }
        // The two starts only run one after the other; the first drift check comes 10 s later.
        primaryPlayer.start();
        if (!singleTrack) {
            secondaryPlayer.start();
            handler.postDelayed(syncTask, 10000);
        }
    }

    /**
     * Passes no secondary URL, so prepare sets singleTrack and starts only the primary, with
     * fallbackUrl as a backup source.
     */
    public final void playSingleTrack(String primaryUrl, String fallbackUrl, Context context) throws IOException {
        prepare(primaryUrl, null, fallbackUrl, null, null, context);
        if (!singleTrack) {
            int r = 0;
            while (!(primaryPlayer.isPlaying() && secondaryPlayer.isPlaying()) && r < 100) {
                try {
                    Thread.sleep(100);
                    r++;
                } catch (InterruptedException ex) {
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            seekTo(0);
        }

    }
    /**
     * Starts both players through prepare, then blocks the calling thread for up to 100 polls of
     * 100 ms (about 10 s) until both report playing, then pauses. The caller gets players that are
     * prepared and paused, ready for resume. Without a secondary URL it just starts and pauses the
     * primary.
     */
    public final void playDual(String primaryUrl, String secondaryUrl, String fallbackUrl, Integer type, Integer offset, Context context) throws IOException {
        prepare(primaryUrl, secondaryUrl, fallbackUrl, type, offset, context);
        if (!singleTrack) {
            int r = 0;
            // An interrupted sleep does not increment r, so that poll is repeated.
            while (!(primaryPlayer.isPlaying() && secondaryPlayer.isPlaying()) && r < 100) {
                try {
                    Thread.sleep(100);
                    r++;
                } catch (InterruptedException ignore) {
                }
            }
        }
        // pause also removes the syncTask that prepare posted.
        pause();

    }

    /**
     * In dual mode the position is clamped so position + offset is not negative: with offset -500
     * and position 200, the sum is -300, so position becomes 500 and the secondary later seeks to
     * 0.
     */
    public final void seekTo(int position) {
        if (!singleTrack) {
            if ((offset + position) < 0) {
                position = -offset;
            }
        }
        seekPosition = position;
        primaryPlayer.seekTo(position);
    }

    /**
     * Primary length in milliseconds; the secondary's length is ignored.
     */
    public final int getDuration() {
        return primaryPlayer.getDuration();
    }

    /**
     * release runs in finally, so each player is released even when isPlaying throws.
     */
    public final void stop() {
        try {
            if (primaryPlayer.isPlaying()) {
                primaryPlayer.stop();
            }
        } catch (IllegalStateException ignore) {
        } finally {
            primaryPlayer.release();
        }
        // In single mode prepare already released the secondary, so it is skipped here.
        if (!singleTrack) {
            try {
                if (secondaryPlayer.isPlaying()) {
                    secondaryPlayer.stop();
                }
            } catch (IllegalStateException ignore) {
            } finally {
                secondaryPlayer.release();
            }
        }
        handler.removeCallbacks(syncTask);
    }

    /**
     * An IllegalStateException from either pause skips the remaining steps, including removal of
     * syncTask.
     */
    public final void pause() {
        try {
            primaryPlayer.pause();
            if (!singleTrack) {
                secondaryPlayer.pause();
            }
            handler.removeCallbacks(syncTask);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Re-seeking the primary to its own position makes PrimarySeekListener move the secondary to
     * primary + offset, which realigns the tracks after the restart; the drift check resumes 10 s
     * later.
     */
    public final void resume() {
        primaryPlayer.start();
        if (!singleTrack) {
            secondaryPlayer.start();
            seekTo(primaryPlayer.getCurrentPosition());
            handler.postDelayed(syncTask, 10000);
        }
    }

    /**
     * The new offset takes effect at once only while the primary plays; otherwise it applies at
     * the next seekTo or resume.
     */
    public final void setOffset(int offset) {
        this.offset = offset;
        try {
            if (primaryPlayer.isPlaying()) {
                seekTo(primaryPlayer.getCurrentPosition());
            }
        } catch (IllegalStateException e) {

        }

    }

    // maps a 0..100 slider value onto a logarithmic volume curve
    public final void setPrimaryVolume(int volume) {
        try {
            // 100 is lowered to 99 because log(0) is negative infinity; input is expected in
            // 0..100.
            if (volume == 100) {
                volume = 99;
            }
            // Gain is 1 - log(100 - v) / log(100): v = 0 gives 0, v = 50 gives about 1 - 0.849 =
            // 0.151, v = 99 gives 1.
            float log1=(float)(Math.log(100-volume)/Math.log(100));
            primaryPlayer.setVolume(1-log1, 1-log1);
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }

    }

    /**
     * Same curve as setPrimaryVolume, applied to the secondary player.
     */
    public final void setSecondaryVolume(int volume) {
        try {
            if (volume == 100) {
                volume = 99;
            }
            float log1=(float)(Math.log(100-volume)/Math.log(100));
            secondaryPlayer.setVolume(1-log1, 1-log1);
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }

    /**
     * Reports only the primary player's state.
     */
    public final boolean isPlaying() {
        if (primaryPlayer != null) {
            return primaryPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Primary position in milliseconds.
     */
    public final int getPosition() {
        int position = 0;
        if (primaryPlayer != null) {
            position = primaryPlayer.getCurrentPosition();
        }
        return position;
    }

    public final void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Called by PlaybackCompletionListener; it cancels the drift check before notifying the
     * optional listener.
     */
    protected final void notifyComplete() {
        handler.removeCallbacks(syncTask);
        if (listener != null) {
            listener.onPlaybackComplete();
        }
    }

}
