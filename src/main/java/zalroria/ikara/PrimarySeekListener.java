/*
 * After a primary seek completes in dual mode, seeks the secondary to the requested position plus
 * offset, skipping targets at or past the secondary's duration.
 */
package zalroria.ikara;

import android.media.MediaPlayer;

final class PrimarySeekListener implements MediaPlayer.OnSeekCompleteListener {
	final DualMediaPlayer dualPlayer;

	PrimarySeekListener(DualMediaPlayer dualPlayer) {
		this.dualPlayer = dualPlayer;
	}

	@Override
	public final void onSeekComplete(MediaPlayer _mp) {
		if (!dualPlayer.singleTrack) {
			if ((dualPlayer.seekPosition + dualPlayer.offset) < dualPlayer.secondaryPlayer.getDuration()) {
				dualPlayer.secondaryPlayer.seekTo(dualPlayer.seekPosition + dualPlayer.offset);
			}
		}
	}
}
