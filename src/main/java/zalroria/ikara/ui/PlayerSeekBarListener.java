/*
 * Seeks only when the user lets go of the thumb; drags and the progress updates from
 * TimeUpdateRunnable do nothing. Each release restarts the hide timer.
 */
package zalroria.ikara.ui;

import android.widget.SeekBar;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.v2.R;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlayerView owner;

    PlayerSeekBarListener(PlayerView owner) {
		this.owner = owner;
	}

	@Override
    public void onProgressChanged(SeekBar seekBar, final int progress,
            boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if ((owner.song != null) || (owner.recording != null)) {

                owner.hideHandler.removeCallbacks(owner.hideControlsRunnable);
                owner.hideHandler.postDelayed(owner.hideControlsRunnable, 5000);

                // A new take is being recorded over the music (MODE_NONE with pendingRecording),
                // so seeking is refused with a toast rather than moving the backing track.
                if ((owner.mode == PlayerView.MODE_NONE) && owner.pendingRecording) {
                    AppUtils.showToast(owner.context,
                            R.string.cannotUsingSeekBar);
                } else {
                    // Progress is in the position units TimeUpdateRunnable writes, so it goes
                    // straight to seekTo; the lyric pages are then rebuilt for the new spot.
                    owner.player.seekTo(seekBar.getProgress());
                    owner.lyricDisplay.rebuildPages();

                }
            }
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }
}
