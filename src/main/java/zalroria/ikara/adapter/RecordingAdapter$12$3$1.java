package zalroria.ikara.adapter;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

/**
 * Server delete for the delete-all choice, run off the UI thread. Errors are logged and told to
 * the user.
 */
final class RecordingAdapter$12$3$1 extends Thread {
	RecordingAdapter$12$3$1(RecordingAdapter$12$3 listener, Recording recording) {
		this.adapter = listener;
		this.recording = recording;
	}

	@Override
	public final void run() {
		try {
			RemoteApi.deleteRecording(adapter.adapter.adapter.context, recording);
		} catch (Exception e) {
			AppUtils.logError();
			AppUtils.showToastOnUiThread((MainActivity) adapter.adapter.adapter.context, R.string.networkErrorMessage);
		}
	}

	final RecordingAdapter$12$3	adapter;
	private final Recording	recording;
}
