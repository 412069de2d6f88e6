/*
 * Every 100 ms on uiHandler it reads the player position, sends it in seconds to the lyric pager
 * and refreshes the "current/total" label and seek bar. An IllegalStateException skips the repost,
 * ending the loop until PlayButtonClickListener posts it again.
 */
package zalroria.ikara.ui;

import zalroria.ikara.common.AppUtils;

final class TimeUpdateRunnable implements Runnable {
    final PlayerView owner;

    TimeUpdateRunnable(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.running) {
                int timePosition = owner.player.getPosition();
                if ((owner.lyricLines != null) && (owner.lyricLines.size() > 0)) {
                    // Milliseconds become seconds, e.g. 83500 becomes 83.5.
                    owner.lyricDisplay.setTime((float) timePosition / 1000);
                }

                owner.currentTime = AppUtils.formatTime(timePosition);

                if (!owner.timeText.getText().equals(
                        new StringBuilder(String.valueOf(owner.currentTime)).append("/")
                        .append(owner.totalTime).toString())) {
                    // only update when there was change
                    owner.timeText.setText(new StringBuilder(String.valueOf(owner.currentTime))
                            .append("/").append(owner.totalTime).toString());
                    // The seek bar moves only when the label text changes, not on every tick.
                    owner.seekBar.setProgress(timePosition);
                }
            }
            // set timer to run again after 100 ms
            owner.uiHandler.postDelayed(this, 100);
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }
}
