package zalroria.ikara.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

/**
 * Saves the online MP3 of a take to the recordings folder of appStorageDir.
 */
public final class FileSharer {

	private Context context;

	public FileSharer(Context ctx) {
		context = ctx;
	}

	public final void share(Recording recording, String prefix, String extension) {
		download(recording, prefix, extension);
	}

	// The file is named prefix + recordingId + "." + extension
	public final void download(final Recording recording, String prefix, String extension) {
		final String path = MainActivity.appStorageDir + "recordings/" + prefix
				+ recording.recordingId + "." + extension;
		AppUtils.showToast(context, "Đang tải bài thu " + recording.song.songName + " về thẻ nhớ.");
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				try {
					// a take listed by the server holds its file in onlineMp3Recording, one just
					// uploaded in onlineVocalUrl
					InputStream input = new URL(recording.onlineMp3Recording != null
							? recording.onlineMp3Recording : recording.onlineVocalUrl).openStream();
					OutputStream output = new FileOutputStream(path);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
					output.close();
					input.close();
					return true;
				} catch (IOException e) {
					AppUtils.logError();
					return false;
				}
			}

			protected void onPostExecute(Boolean done) {
				AppUtils.showToast(context, done ? "Đã lưu bài thu vào " + path
						: "Tải bài thu " + recording.song.songName + " không thành công.");
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
