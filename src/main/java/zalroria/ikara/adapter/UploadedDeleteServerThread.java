/*
 * Runs the server delete for the confirming choice of the single-copy delete dialog through
 * RemoteApi.deleteRecording, on a thread started by UploadedDeleteYesListener so the network call
 * stays off the UI thread.
 */
package zalroria.ikara.adapter;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

final class UploadedDeleteServerThread extends Thread {
    UploadedDeleteServerThread(UploadedDeleteYesListener listener, Recording recording) {
        this.yesListener = listener;
        this.recording = recording;
    }

    @Override
    public final void run() {
        try {
            RemoteApi.deleteRecording(yesListener.deleteListener.adapter.context, recording);
        } catch (Exception e) {
            // A failed server delete is logged and told to the user. The row is not restored.
            AppUtils.logError();
            // The context is cast to MainActivity because showToastOnUiThread takes one.
            AppUtils.showToastOnUiThread((MainActivity) yesListener.deleteListener.adapter.context, R.string.networkErrorMessage);
        }
    }

    final UploadedDeleteYesListener yesListener;
    private final Recording recording;
}
