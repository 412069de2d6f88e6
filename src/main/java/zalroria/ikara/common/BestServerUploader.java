package zalroria.ikara.common;

import android.content.Context;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

/**
 * Sends a recording to the best server; observers get its URL or "FAILED".
 */
public final class BestServerUploader extends UploadObservable {

	private Context context;

	public BestServerUploader(Context ctx) {
		context = ctx;
	}

	public final void upload(Recording recording) {
		((MainActivity) context).setUploadProgress(0, recording);
		recording.status = 3;
		new ServerUploadTask(context, this, recording).execute(recording.vocalUrl);
	}
}
