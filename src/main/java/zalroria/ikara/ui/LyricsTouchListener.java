/*
 * Touching the lyrics area brings hidden controls back and, in either case, restarts the
 * five-second timer that hides them again. The slide-up starts from the same offset
 * HideControlsRunnable moved the panels by, so they end back at their laid-out position.
 */
package zalroria.ikara.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import zalroria.ikara.common.AppUtils;

final class LyricsTouchListener implements View.OnTouchListener {
    final PlayerView owner;

    LyricsTouchListener(PlayerView owner) {
		this.owner = owner;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled; moves and lifts fall through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!owner.controlsVisible) {
                final TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, owner.seekbarLayout.getHeight()
												 + owner.delayLayout.getHeight(), Animation.ABSOLUTE, 0);
                animation.setFillAfter(true);
                animation.setDuration(300);

                try {
                    // The seek bar comes back only while audio plays, matching stopPlayback, which
                    // disables it on pause.
                    if (owner.player.isPlaying()) {
                        owner.seekBar.setEnabled(true);
                    }
                } catch (IllegalStateException e) {
                    AppUtils.logError();
                }

                owner.playButton.setEnabled(true);
                owner.menuButton.setEnabled(true);
                owner.delayMinusButton.setEnabled(true);
                owner.delayPlusButton.setEnabled(true);

                owner.seekbarLayout.startAnimation(animation);
                if (owner.delayLayout.getVisibility() == View.VISIBLE) {
                    owner.delayLayout.startAnimation(animation);
                }

                owner.controlsVisible = true;

                // Removing first keeps a single pending hide; otherwise each touch would add
                // another callback.
                owner.hideHandler.removeCallbacks(owner.hideControlsRunnable);
                owner.hideHandler.postDelayed(owner.hideControlsRunnable, 5000);
            } else {
                owner.hideHandler.removeCallbacks(owner.hideControlsRunnable);
                owner.hideHandler.postDelayed(owner.hideControlsRunnable, 5000);
            }
        }

        // Returning false lets the scroll view still handle the touch, so the lyrics can be
        // scrolled.
        return false;
    }
}
