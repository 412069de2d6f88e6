/*
 * Slides the seek bar and delay panels off the bottom of the screen after the idle timeout and
 * marks the controls hidden; LyricsTouchListener reverses it.
 */
package zalroria.ikara.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class HideControlsRunnable implements Runnable {
    final PlayerView owner;

    HideControlsRunnable(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Already hidden, or a saved or live recording is shown: the controls stay up.
        if (!owner.controlsVisible || (owner.mode != PlayerView.MODE_NONE)) {
            return;
        }

        // Y goes from 0 to the two panels' combined height, e.g. 120 + 200 moves both 320 pixels
        // down.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, 
                Animation.ABSOLUTE,
                owner.seekbarLayout.getHeight()
                + owner.delayLayout.getHeight());


        // The buttons are disabled while hidden so taps on the moved-away controls do nothing.
        owner.seekBar.setEnabled(false);
        owner.playButton.setEnabled(false);
        owner.menuButton.setEnabled(false);
        owner.delayMinusButton.setEnabled(false);
        owner.delayPlusButton.setEnabled(false);

        // fillAfter keeps the panels in the moved-down position until LyricsTouchListener slides
        // them back.
        animation.setFillAfter(true);
        animation.setDuration(1000);

        owner.seekbarLayout.startAnimation(animation);
        if (owner.delayLayout.getVisibility() == View.VISIBLE) {
            owner.delayLayout.startAnimation(animation);
        }

        owner.controlsVisible = false;
    }
}
