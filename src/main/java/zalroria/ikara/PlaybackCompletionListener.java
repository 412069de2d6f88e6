/*
 * When the primary player finishes, stops the secondary if it is playing, ignoring an
 * IllegalStateException, then has DualMediaPlayer cancel its drift check and notify its listener.
 */
package zalroria.ikara;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final DualMediaPlayer dualPlayer;

	PlaybackCompletionListener(DualMediaPlayer dualPlayer) {
		this.dualPlayer = dualPlayer;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		try {
			if (dualPlayer.secondaryPlayer.isPlaying()) {
				dualPlayer.secondaryPlayer.stop();
			}
		} catch (IllegalStateException e) {

		}
		dualPlayer.notifyComplete();
	}
}
