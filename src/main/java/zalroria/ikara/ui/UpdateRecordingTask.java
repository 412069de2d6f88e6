/*
 * Saves the displayed recording locally and then, when it has a recordingId, sends it to the
 * server, all off the UI thread. On "SUCCESSFUL" a fixed message goes into the status line and is
 * shown as a toast. On "FAIL" nothing is shown.
 */
package zalroria.ikara.ui;

import android.os.AsyncTask;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.RemoteApi;

final class UpdateRecordingTask extends AsyncTask<String, Void, String> {

    private final PlayerView owner;

    UpdateRecordingTask(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(String... params) {

        return upload();
    }

    @Override
    protected void onPostExecute(String result) {
        if ("SUCCESSFUL".equals(result)) {
            final String message = "Đã cập nhật lên máy chủ";
            owner.setStatusText(message);
            AppUtils.showToast(owner.context, message);
        }
    }

    private String upload() {


        // updated saved status

        try {
            // A failed local save is only logged and does not change the result.
            AppUtils.saveRecording(owner.context, owner.recording);
        } catch (Exception e) {
            AppUtils.logError();
        }

        String result;
        // update
        try {
            // With no recordingId no remote call is made, and the result is still SUCCESSFUL.
            if (owner.recording.recordingId != null) {
                RemoteApi.updateRecording(owner.context, owner.recording);
            }
            result = "SUCCESSFUL";
        } catch (Exception e) {
            AppUtils.logError();
            result = "FAIL";
        }

        return result;
    }
}
