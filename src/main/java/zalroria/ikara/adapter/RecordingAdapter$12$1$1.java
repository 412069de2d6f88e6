package zalroria.ikara.adapter;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

/**
 * Deletes the recording on the server off the UI thread. The row has already left the list by the
 * time this runs.
 */
final class RecordingAdapter$12$1$1 extends Thread {
    RecordingAdapter$12$1$1(RecordingAdapter$12$1 listener, Recording recording) {
        this.adapter = listener;
        this.recording = recording;
    }

    @Override
    public final void run() {
        try {
            RemoteApi.deleteRecording(adapter.adapter.adapter.context, recording);
        } catch (Exception e) {
            // A failed server delete is logged and told to the user. The row is not restored.
            AppUtils.logError();
            AppUtils.showToastOnUiThread((MainActivity) adapter.adapter.adapter.context, R.string.networkErrorMessage);
        }
    }

    final RecordingAdapter$12$1 adapter;
    private final Recording recording;
}
