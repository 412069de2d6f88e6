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
final class DeleteAllServerThread extends Thread {
	DeleteAllServerThread(UploadedDeleteAllListener listener, Recording recording) {
		this.deleteAllListener = listener;
		this.recording = recording;
	}

	@Override
	public final void run() {
		try {
			RemoteApi.deleteRecording(deleteAllListener.deleteListener.adapter.context, recording);
		} catch (Exception e) {
			AppUtils.logError();
			AppUtils.showToastOnUiThread((MainActivity) deleteAllListener.deleteListener.adapter.context, R.string.networkErrorMessage);
		}
	}

	final UploadedDeleteAllListener	deleteAllListener;
	private final Recording	recording;
}
