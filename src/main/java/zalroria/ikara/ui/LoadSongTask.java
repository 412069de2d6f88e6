/*
 * Stops SyncView's progress updates, releases its old player and prepares a new one in the
 * background, returning "SUCCESSFUL" or "UNSUCCESSFUL". onPostExecute then resets the sync
 * buttons, seek bar and time label, or toasts playingError with the song name; the progress dialog
 * closes either way. The player, handler, seek bar and time label are static SyncView state.
 */
package zalroria.ikara.ui;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

/**
 * Replaces SyncView.player with a freshly prepared player for the song, paused at the start. The
 * sync page's lyrics count as loaded only once this succeeds.
 */
final class LoadSongTask extends AsyncTask<Song, Void, String> {
	/**
	 * Kept from doInBackground so the failure toast can name the song.
	 */
	private Song song;
	final SyncView syncView;
	private ProgressDialog progressDialog;

	LoadSongTask(SyncView syncView) {
		this.syncView = syncView;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(syncView.context, "", "Loading. Please wait...", true);
		// Back dismisses the dialog, but no cancel listener is set, so the load goes on.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected String doInBackground(Song... params) {
		song = params[0];
		// Both static fields may still be null before the first load.
		if (SyncView.handler != null && SyncView.progressUpdater != null) {
			SyncView.handler.removeCallbacks(SyncView.progressUpdater);
		}
		SyncView.releasePlayer();
		try {
			SyncView.player = new MediaPlayer();
			SyncView.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// same sources, in the same order, as the preview page's player
			if (song.localSongUrl != null) {
				// The stream only hands its descriptor to setDataSource and is closed right after.
				FileInputStream fileInputStream = new FileInputStream(song.localSongUrl);
				SyncView.player.setDataSource(fileInputStream.getFD());
				fileInputStream.close();
			} else if (song.songUrl != null && song.songUrl.contains("zalroria.ikara")) {
				FileInputStream fileInputStream = new FileInputStream(song.songUrl);
				SyncView.player.setDataSource(fileInputStream.getFD());
				fileInputStream.close();
			} else {
				SyncView.player.setDataSource(song.songUrl);
			}
			SyncView.player.setLooping(false);
			// prepare blocks until the player is ready, which is why this runs off the UI thread.
			SyncView.player.prepare();
			SyncView.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					syncView.playButton.setImageResource(R.drawable.play36p);
					syncView.syncButton.setEnabled(false);
					syncView.nextWordButton.setEnabled(false);
					syncView.nextLineButton.setEnabled(false);
					syncView.previousLineButton.setEnabled(false);
				}
			});
			return "SUCCESSFUL";
		} catch (IOException e) {
			AppUtils.logError();
		} catch (IllegalStateException e) {
			AppUtils.logError();
		}
		// After a logged exception, SyncView.player still holds the new, unprepared player.
		return "UNSUCCESSFUL";
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals("SUCCESSFUL")) {
			// The sync buttons read the live position, so they wait for playback to start.
			syncView.playButton.setImageResource(R.drawable.play36p);
			syncView.syncButton.setEnabled(false);
			syncView.nextWordButton.setEnabled(false);
			syncView.nextLineButton.setEnabled(false);
			syncView.previousLineButton.setEnabled(false);
			// Duration is in milliseconds: seek bar positions use it raw, the label uses it
			// formatted.
			SyncView.duration = AppUtils.formatTime(SyncView.player.getDuration());
			SyncView.seekBar.setMax(SyncView.player.getDuration());
			SyncView.seekBar.setProgress(0);
			SyncView.timeText.setText(AppUtils.formatTime(0) + "/" + SyncView.duration);
			syncView.lyricsLoaded = true;
		} else {
			AppUtils.showToast(syncView.context, String.format(
					syncView.context.getResources().getString(R.string.playingError), song.songName));
		}
		progressDialog.dismiss();
	}
}
