/*
 * Runs the periodic drift check for DualMediaPlayer on its handler and re-posts itself every 10 s
 * while in dual mode.
 */
package zalroria.ikara;

import zalroria.ikara.common.AppUtils;

final class SyncRunnable implements Runnable {
    final DualMediaPlayer dualPlayer;

    SyncRunnable(DualMediaPlayer player) {
        this.dualPlayer = player;
    }

    // every 10 s, re-seeks the secondary track when it drifted more than 100 ms
    @Override
    public final void run() {
        {
            try {
                if (!dualPlayer.singleTrack) {
                    int pos1 = dualPlayer.primaryPlayer.getCurrentPosition();
                    int pos2 = dualPlayer.secondaryPlayer.getCurrentPosition();
                    AppUtils.log(String.valueOf(pos2 - (pos1 + dualPlayer.offset)));
                    // Drift is secondary minus (primary + offset). It is corrected only when it
                    // exceeds 100 ms and both players are more than 1 s from their start and end.
                    // For example, pos1 5000, offset 200 and pos2 5350 give 150, so the secondary
                    // seeks to 5200 plus any primary movement since.
                    if (Math.abs(pos2 - (pos1 + dualPlayer.offset)) > 100 && pos1>1000 && (dualPlayer.primaryPlayer.getDuration() - pos1 >1000) && pos2 >1000 && (dualPlayer.secondaryPlayer.getDuration() - pos2 >1000)) {
                        // The listener checks the result of this seek once.
                        dualPlayer.secondaryPlayer.setOnSeekCompleteListener(new SyncSeekListener(this));
                        dualPlayer.secondaryPlayer.seekTo(dualPlayer.primaryPlayer.getCurrentPosition() + dualPlayer.offset);
                    }
                    // The task is re-posted only in dual mode, and an exception skips this line,
                    // which ends the cycle.
                    dualPlayer.handler.postDelayed(this, 10000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
