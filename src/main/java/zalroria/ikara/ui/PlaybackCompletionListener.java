/*
 * Runs when PlaySongTask's player finishes. It shows the score for a scored free-mode session,
 * resets the play controls and time updates, stops playback and may start the next song.
 */
package zalroria.ikara.ui;

import zalroria.ikara.PlaybackListener;
import zalroria.ikara.v2.R;

final class PlaybackCompletionListener implements PlaybackListener {
    final PlaySongTask owner;

    PlaybackCompletionListener(PlaySongTask task) {
        this.owner = task;
    }

    @Override
    public final void onPlaybackComplete() {
        if (this.owner.screen.scoreTracker != null && this.owner.screen.mode == PlayerView.MODE_NONE) {
            // The score is a rounded percentage, so hitScore 45 of totalScore 60 gives 75. Both
            // totals are then zeroed so the next song starts fresh; a totalScore of 0 gives NaN,
            // which Math.round turns into 0.
            this.owner.screen.showScore(Math.round(this.owner.screen.scoreTracker.hitScore * 100.0f / this.owner.screen.scoreTracker.totalScore));
            this.owner.screen.scoreTracker.hitScore = 0.0f;
            this.owner.screen.scoreTracker.totalScore = 0.0f;
        }
        this.owner.screen.playButton.setImageResource(R.drawable.play36p);
        this.owner.screen.seekBar.setEnabled(false);
        this.owner.screen.lyricDisplay.rebuildPages();
        if (this.owner.screen.uiHandler != null && this.owner.screen.timeUpdateRunnable != null) {
            this.owner.screen.uiHandler.removeCallbacks(this.owner.screen.timeUpdateRunnable);
        }
        this.owner.screen.stopPlayback();
        if (this.owner.screen.mode == PlayerView.MODE_LIVE_RECORDING
                && this.owner.screen.recording != null) {
            this.owner.screen.recording.isPlaying = false;
        }
        // Since mode is already MODE_NONE, the last clause only requires scoreTracker to be null;
        // ScorePopupTask makes the same auto-play check itself after its popup closes.
        if (this.owner.screen.mode == PlayerView.MODE_NONE && !this.owner.screen.pendingRecording && this.owner.screen.prefs.getBoolean("enable_auto_play_next", false)
                && (this.owner.screen.scoreTracker == null || this.owner.screen.mode != PlayerView.MODE_NONE)) {
            new SongLoadTask(this.owner.screen).execute(new String[]{""});
        }
    }
}
