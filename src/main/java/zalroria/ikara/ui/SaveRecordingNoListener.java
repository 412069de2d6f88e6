/*
 * Handles No on the save prompt by doing nothing: stopPlayback has already stopped the recorder,
 * and pendingRecording stays true.
 */
package zalroria.ikara.ui;

import android.content.DialogInterface;

final class SaveRecordingNoListener implements DialogInterface.OnClickListener {

    private final PlayerView owner;

    SaveRecordingNoListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing

    }
}
