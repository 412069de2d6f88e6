/*
 * Once a corrective seek on the secondary completes, checks whether drift remains, and clears
 * itself from the player in both branches, so it acts only once per correction.
 */
package zalroria.ikara;

import android.media.MediaPlayer;

import zalroria.ikara.common.AppUtils;

final class SyncSeekListener implements MediaPlayer.OnSeekCompleteListener {

	final SyncRunnable syncRunnable;

	SyncSeekListener(SyncRunnable syncRunnable) {
		this.syncRunnable = syncRunnable;
	}

	// if still out of sync after the seek, compensates for the measured seek delay once
	@Override
	public final void onSeekComplete(MediaPlayer _mp) {
		try {
			int pos1 = syncRunnable.dualPlayer.primaryPlayer.getCurrentPosition();
			int pos2 = syncRunnable.dualPlayer.secondaryPlayer.getCurrentPosition();
			if (Math.abs(pos2 - (pos1 + syncRunnable.dualPlayer.offset)) > 100 && pos1>1000 && (syncRunnable.dualPlayer.primaryPlayer.getDuration() - pos1 >1000) && pos2 >1000 && (syncRunnable.dualPlayer.secondaryPlayer.getDuration() - pos2 >1000)) {
				AppUtils.log("Resynch audio");
				// Example: pos1 8000, offset 0 and pos2 8180 give 180, so the next seek aims 180
				// ms before the primary's current position plus offset.
				syncRunnable.dualPlayer.syncDelay = pos2 - (pos1 + syncRunnable.dualPlayer.offset);
				AppUtils.log("Seekdelay: " + syncRunnable.dualPlayer.syncDelay);
				// Cleared before seeking so this follow-up seek does not trigger another check.
				syncRunnable.dualPlayer.secondaryPlayer.setOnSeekCompleteListener(null);
				syncRunnable.dualPlayer.secondaryPlayer.seekTo((int) (syncRunnable.dualPlayer.primaryPlayer
						.getCurrentPosition()
						+ syncRunnable.dualPlayer.offset - syncRunnable.dualPlayer.syncDelay));
			} else {
				syncRunnable.dualPlayer.secondaryPlayer.setOnSeekCompleteListener(null);
			}
		} catch (IllegalStateException e) {
			AppUtils.logError();
		}
	}
}
