package zalroria.ikara.adapter;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;

/**
 * Server delete for the delete-all choice, run off the UI thread. Errors are only logged.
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
		}
	}

	final RecordingAdapter$12$3	adapter;
	private final Recording	recording;
}
