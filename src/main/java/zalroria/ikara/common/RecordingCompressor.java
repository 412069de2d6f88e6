package zalroria.ikara.common;

import android.os.AsyncTask;

import java.io.File;

import org.jalvavel.Converter;

import zalroria.ikara.AudioRecorder;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

/**
 * Turns a 16-bit WAV take into an MP3 beside it. The take has status 1 while this runs, and the
 * activity's compress progress carries the percentage until it is -1 again.
 */
public final class RecordingCompressor {

	// kbps of the MP3
	private static final int BITRATE = 128;

	public final void compress(final MainActivity activity, final Recording recording) {
		final String wavPath = recording.vocalUrl;
		final String mp3Path = wavPath + ".mp3";
		recording.status = 1;
		AppUtils.saveRecording(activity, recording);
		activity.setCompressProgress(0, recording);
		new AsyncTask<Void, Integer, Void>() {
			protected Void doInBackground(Void... params) {
				// a take just stopped is complete after AudioRecorder's last read
				for (int i = 0; i < 2 * AudioRecorder.bufferIntervalMs / 100
						&& AudioRecorder.isWriting(wavPath); i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						AppUtils.logError();
					}
				}
				Thread converter = new Thread() {
					public void run() {
						// LAME modes: 3 mono, 1 joint stereo; quality 5 is LAME's default
						Converter.convertMP3(wavPath, mp3Path, String.valueOf(recording._id),
								recording.noChannels == 1 ? 3 : 1, 5, BITRATE);
					}
				};
				converter.start();
				// The converter tells nothing while it runs, so the percentage is the MP3 written
				// so far against the size the whole take will have (44 bytes of WAV header).
				long mp3Size = Math.max(1, (new File(wavPath).length() - 44) * BITRATE * 1000 / 8
						/ (recording.bitRate * recording.noChannels * 2));
				while (converter.isAlive()) {
					publishProgress((int) Math.min(100, new File(mp3Path).length() * 100 / mp3Size));
					try {
						converter.join(500);
					} catch (InterruptedException e) {
						AppUtils.logError();
					}
				}
				publishProgress(100);
				return null;
			}

			protected void onProgressUpdate(Integer... values) {
				activity.setCompressProgress(values[0], recording);
			}

			protected void onPostExecute(Void result) {
				activity.setCompressProgress(-1, recording);
				activity.attachVocalUrl(recording, mp3Path);
				MainActivity.recordingListFragment.refresh();
				// the WAV goes once the take plays from the MP3
				if (mp3Path.equals(recording.vocalUrl)) {
					AppUtils.deleteFile(wavPath);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
