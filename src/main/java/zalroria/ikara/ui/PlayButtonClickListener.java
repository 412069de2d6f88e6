/*
 * Toggles playback for whatever is loaded and restarts the five-second hide timer on each press.
 * Pausing goes through stopPlayback, which may also end a new take and ask whether to save it.
 */
package zalroria.ikara.ui;

import android.view.View;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.v2.R;

final class PlayButtonClickListener implements View.OnClickListener {
    final PlayerView owner;

    PlayButtonClickListener(PlayerView owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v) {
        try {
            if ((owner.song != null) || (owner.recording != null)) {
                owner.hideHandler.removeCallbacks(owner.hideControlsRunnable);
                owner.hideHandler.postDelayed(owner.hideControlsRunnable, 5000);

                if (owner.player.isPlaying()) {
                    owner.stopPlayback();
                } else {
                    // In live mode the recording is flagged as playing; stopPlayback clears the
                    // flag again.
                    if ((owner.mode == PlayerView.MODE_LIVE_RECORDING) && (owner.recording != null)) {
                        owner.recording.isPlaying = true;
                    }

                    owner.player.resume();
                    // Pages are rebuilt before the 100 ms time loop starts feeding lyric times
                    // again.
                    owner.lyricDisplay.rebuildPages();
                    owner.uiHandler.postDelayed(owner.timeUpdateRunnable, 100);
                    owner.playButton.setImageResource(R.drawable.pause36p);
                    owner.seekBar.setEnabled(true);
                }
            }
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }
}
