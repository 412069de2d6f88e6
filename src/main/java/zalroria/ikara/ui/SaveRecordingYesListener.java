/*
 * Handles Yes on the save prompt. If the take is no longer a pending new one with a vocalUrl in
 * MODE_NONE, it only stops the recorder. Otherwise it clears pendingRecording, shows a toast and
 * queues SaveRecordingRunnable.
 */
package zalroria.ikara.ui;

import android.content.DialogInterface;

import zalroria.ikara.AudioRecorder;
import zalroria.ikara.Recorder;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.v2.R;

final class SaveRecordingYesListener implements DialogInterface.OnClickListener {

    private final PlayerView owner;

    SaveRecordingYesListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            if ((owner.mode != PlayerView.MODE_NONE)
                    || !owner.pendingRecording
                    || (owner.recording == null)
                    || (owner.recording.vocalUrl == null)) {
                // stop recording

                if (!owner.compressed) {
                    AudioRecorder.stop();
                } else {
                    Recorder.stop();
                }
                return;
            }


            // Cleared before posting, so a later stopPlayback does not prompt again for the same
            // take.
            owner.pendingRecording = false;

            AppUtils.showToast(owner.context, R.string.processingRecording);

            // A zero delay still defers the save to a later pass of the UI loop, after this click
            // returns.
            owner.uiHandler.postDelayed(new SaveRecordingRunnable(owner), 0);
        } catch (Exception e) {
            AppUtils.logError();
        }
    }
}
