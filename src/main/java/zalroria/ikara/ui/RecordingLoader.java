/*
 * Fetches one page of recordings from the server on a background thread and merges it into a
 * RecordingView's list on the UI thread. onPreExecute marks the view as loading and shows its
 * progress bar. doInBackground asks RemoteApi for the page number passed to execute, using the
 * user id from AppUtils. onPostExecute then either merges the results and advances the page, or
 * shows a toast chosen by the error string set in the background. In both cases it clears the
 * loading flag and hides the bar, and ScrollLoader reads that flag and pageSize to decide when to
 * request another page.
 */
package zalroria.ikara.ui;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.util.List;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

final class RecordingLoader extends AsyncTask<Integer, Integer, List<Recording>> {
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs afterwards.
     * If the result is null and this is not "SERVER_BUSY", including when it is still empty, the
     * generic network message is shown.
     */
    private String error = "";
    final RecordingView recordingView;


    @Override
    protected final List<Recording> doInBackground(Integer... args) {
        return loadRecordings(args);
    }


    @Override
    protected final void onPostExecute(List<Recording> recordingsLoaded) {
        super.onPostExecute(recordingsLoaded);
        if (recordingsLoaded != null) {
            // ScrollLoader keeps paging only while this equals 20, so a short page such as 7 items
            // stops further loads.
            recordingView.pageSize = recordingsLoaded.size();
            for (Recording r : recordingsLoaded) {
                // indexOf matches by Recording's equals, so a server recording can match one
                // already listed, including one read from local storage.
                int index = recordingView.recordings.indexOf(r);
                if (index < 0) {
                    // For a new entry, the server's vocalUrl is kept as onlineMp3Recording and
                    // vocalUrl is left null.
                    r.onlineMp3Recording = r.vocalUrl;
                    r.vocalUrl = null;
                    recordingView.recordings.add(r);
                } else {
                    // An existing entry keeps its own fields and takes only the server's URL, the
                    // comment and like counts, and the processing status.
                    Recording existedRecording = recordingView.recordings.get(index);
                    existedRecording.onlineMp3Recording = r.vocalUrl;
                    existedRecording.noComment = r.noComment;
                    existedRecording.noLike = r.noLike;
                    existedRecording.statusOfProcessing = r.statusOfProcessing;
                }
            }
            recordingView.adapter.setRecordings(recordingView.recordings);
            // The page advances only on success, so after a failure the next scroll asks for the
            // same page again.
            recordingView.page++;
        } else if (error.equals("SERVER_BUSY")) {
            AppUtils.showToast(recordingView.context, R.string.busyServerMessage);
        } else {
            AppUtils.showToast(recordingView.context, R.string.networkErrorMessage);
        }
        // Cleared on success and on failure alike, so scrolling can start another load either way.
        recordingView.loading = false;
        recordingView.progressBar.setVisibility(View.INVISIBLE);

    }

    @Override
    protected final void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    RecordingLoader(RecordingView recordingView) {
        this.recordingView = recordingView;
    }

    /**
     * params[0] is the page number. On IOException or NetworkErrorException the result stays null
     * and error records which one occurred.
     */
    private List<Recording> loadRecordings(Integer... params) {
        List<Recording> recordingsLoaded = null;
        try {
            recordingsLoaded = RemoteApi.getRecordings(recordingView.context, AppUtils.getUserId(recordingView.context), params[0]);
        } catch (IOException exception) {
            AppUtils.logError();
            error = "SERVER_BUSY";
        } catch (NetworkErrorException e) {
            AppUtils.logError();
            error = "NETWORK_ERROR";
        }

        return recordingsLoaded;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Set before the background work starts, so ScrollLoader does not launch a second loader
        // while this one runs.
        recordingView.loading = true;
        recordingView.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }
}
