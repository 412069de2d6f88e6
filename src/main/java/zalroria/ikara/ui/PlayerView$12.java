package zalroria.ikara.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Auto-hide: slides the seek bar and delay panels down by their combined height over 1 s and
 * disables their buttons. Runs only while the controls are visible and mode is MODE_NONE.
 */
final class PlayerView$12 implements Runnable {
    final PlayerView owner;

    PlayerView$12(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.controlsVisible || (owner.mode != PlayerView.MODE_NONE)) {
            return;
        }

        final TranslateAnimation a = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, 
                Animation.ABSOLUTE,
                owner.seekbarLayout.getHeight()
                + owner.delayLayout.getHeight());


        owner.seekBar.setEnabled(false);
        owner.playButton.setEnabled(false);
        owner.menuButton.setEnabled(false);
        owner.delayMinusButton.setEnabled(false);
        owner.delayPlusButton.setEnabled(false);

        // fillAfter keeps the panels in the moved-down position until PlayerView$5 slides them
        // back.
        a.setFillAfter(true);
        a.setDuration(1000);

        owner.seekbarLayout.startAnimation(a);
        if (owner.delayLayout.getVisibility() == View.VISIBLE) {
            owner.delayLayout.startAnimation(a);
        }

        owner.controlsVisible = false;
    }
}
