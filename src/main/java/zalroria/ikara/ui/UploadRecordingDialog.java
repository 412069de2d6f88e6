/*
 * Collects a name, a message and a best-server choice for uploading a recording, keeping them in
 * the default shared preferences for next time. Upload first sends the audio through
 * BestServerUploader or RecordingUploader, or skips that step when the recording already has
 * onlineVocalUrl. The uploader reports back through the Observer method update. That method saves
 * the URL and then registers the recording with RemoteApi in an AsyncTask. The recording is saved
 * with status 2 on failure and 4 on success. The dialog closes as soon as the upload starts, but
 * update still reads its fields.
 */
package zalroria.ikara.ui;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.common.BestServerUploader;
import zalroria.ikara.common.RecordingUploader;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

/**
 * Registered as an observer on the uploaders, so the audio upload result arrives through update.
 */
public final class UploadRecordingDialog extends Dialog implements Observer {

    Context context;
    EditText nameField;
    CheckBox bestServerCheck;
    SharedPreferences prefs;
    Recording recording;
    EditText messageField;

    public UploadRecordingDialog(final Context context, final Recording recording) {
        super(context);
        this.context = context;
        this.recording = recording;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.recording_info_dialog, null);
        final TextView songNameView = (TextView) layout.findViewById(R.id.songName);
        this.bestServerCheck = (CheckBox) layout.findViewById(R.id.checkBoxBestServer);
        // The fields are pre-filled from the values saved by the last upload click.
        this.bestServerCheck.setChecked(this.prefs.getBoolean("use_best_server", false));
        songNameView.setText(recording.song.songName);
        this.nameField = (EditText) layout.findViewById(R.id.yourName);
        this.nameField.setText(this.prefs.getString("yourName", ""));
        this.messageField = (EditText) layout.findViewById(R.id.message);
        this.messageField.setText(this.prefs.getString("message", ""));

        final Button uploadButton = (Button) layout.findViewById(R.id.uploadButton);
        final Button cancelButton = (Button) layout.findViewById(R.id.cancelButton);

        this.setContentView(layout);
        this.setTitle(R.string.uploadRecording);
        uploadButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                SharedPreferences.Editor editor = UploadRecordingDialog.this.prefs.edit();
                editor.putString("yourName", UploadRecordingDialog.this.nameField.getText().toString());
                editor.putString("message", UploadRecordingDialog.this.messageField.getText().toString());
                editor.putBoolean("use_best_server", UploadRecordingDialog.this.bestServerCheck.isChecked());
                // commit writes synchronously, so the preferences are stored before any upload
                // starts.
                editor.commit();

                // A null onlineVocalUrl means the audio has not been uploaded yet.
                if (UploadRecordingDialog.this.recording.onlineVocalUrl == null) {
                    if (UploadRecordingDialog.this.bestServerCheck.isChecked()) {
                        BestServerUploader bestServerUploader = new BestServerUploader(context);
                        bestServerUploader.addObserver(UploadRecordingDialog.this);
                        bestServerUploader.upload(recording);
                    } else {
                        RecordingUploader uploader = new RecordingUploader(context);
                        uploader.addObserver(UploadRecordingDialog.this);
                        uploader.upload(recording, "recordings", ".mp3");
                    }
                } else {
                    // An existing URL is passed through as if an uploader had just reported it,
                    // with no Observable.
                    update(null, UploadRecordingDialog.this.recording.onlineVocalUrl);
                }
                // Dismissing does not discard the EditText objects, which upload() still reads
                // later.
                UploadRecordingDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                UploadRecordingDialog.this.dismiss();
            }
        });
    }

    /**
     * data is either "FAILED" or the uploaded audio URL; any other non-"FAILED" value is cast to
     * String.
     */
    public void update(Observable observable, Object data) {
        if (!"FAILED".equals(data)) {
            // The URL is saved before registration, so it is kept even if the RemoteApi call later
            // fails.
            this.recording.onlineVocalUrl = (String) data;
            AppUtils.saveRecording(this.context, this.recording);
            AsyncTask<Void, Void, String> updateRecordingTask = new AsyncTask<Void, Void, String>() {

                protected String doInBackground(Void... params) {

                    return upload();
                }

                protected void onPostExecute(String result) {
                    // Status 2 marks a failure and status 4 a completed registration; both are
                    // persisted.
                    if (result.equals("FAILED")) {
                        AppUtils.showToast(context, R.string.failedUploadRecording);
                        UploadRecordingDialog.this.recording.status = 2;
                        AppUtils.saveRecording(context, recording);
                    } else {
                        UploadRecordingDialog.this.recording.status = 4;
                        AppUtils.saveRecording(context, recording);
                    }
                }

                private String upload() {
                    String msg = "FAILED";
                    try {
                        RemoteApi.uploadRecording(context, recording, UploadRecordingDialog.this.nameField.getText().toString(), UploadRecordingDialog.this.messageField.getText()
                                .toString());
                        // Saved again because the recording object has been passed to
                        // uploadRecording.
                        AppUtils.saveRecording(context, recording);
                        msg = "SUCCESSFUL";
                    } catch (NetworkErrorException e) {
                        AppUtils.logError();
                    } catch (IOException e) {
                        AppUtils.logError();
                    }
                    return msg;
                }
            };
            updateRecordingTask.execute();
        } else {
            // A failed audio upload gets the same status 2 as a failed registration.
            this.recording.status = 2;
            AppUtils.saveRecording(this.context, this.recording);
        }
    }
}
