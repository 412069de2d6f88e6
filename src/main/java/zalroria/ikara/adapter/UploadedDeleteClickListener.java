package zalroria.ikara.adapter;

import android.app.AlertDialog;
import android.view.View;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

/**
 * Delete action for uploaded rows. The dialog offered depends on whether the recording has a local
 * file, an online copy, or both.
 */
final class UploadedDeleteClickListener implements View.OnClickListener {
    UploadedDeleteClickListener(RecordingAdapter adapter, Recording recording, int position) {
        this.adapter = adapter;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // A recording that exists both locally and online can be removed from the device only.
        if ((recording.vocalUrl != null) && (recording.onlineMp3Recording != null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage(R.string.confirmDeleting);
            builder.setPositiveButton(R.string.deleteAll, new UploadedDeleteAllListener(this, recording, position));
            builder.setNeutralButton(R.string.deleteOnly, new UploadedDeleteOnlyListener(this, recording));
            builder.setNegativeButton(R.string.cancel, new UploadedDeleteCancelListener(this));
            builder.show();
            return;
        } else {
            // Single-copy case: a yes/no dialog. UploadedDeleteYesListener then checks
            // onlineMp3Recording to decide between deleting on the device and deleting on the
            // server.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage(R.string.confirmDeleting);
            builder.setPositiveButton(R.string.yes, new UploadedDeleteYesListener(this, recording, position));
            builder.setNegativeButton(R.string.no, new UploadedDeleteNoListener(this));
            builder.show();
        }
    }

    final RecordingAdapter adapter;
    private final Recording recording;
    private final int position;
}
