package zalroria.ikara.adapter;

import android.app.AlertDialog;
import android.view.View;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

/**
 * Delete action for uploaded rows. The dialog offered depends on whether the recording has a local
 * file, an online copy, or both.
 */
final class RecordingAdapter$12 implements View.OnClickListener {
    RecordingAdapter$12(RecordingAdapter adapter, Recording recording, int position) {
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
            builder.setPositiveButton(R.string.deleteAll, new RecordingAdapter$12$3(this, recording, position));
            builder.setNeutralButton(R.string.deleteOnly, new RecordingAdapter$12$4(this, recording));
            builder.setNegativeButton(R.string.cancel, new RecordingAdapter$12$5(this));
            builder.show();
            return;
        } else {
            // Single-copy case: a yes/no dialog. $12$1 then checks onlineMp3Recording to decide
            // between deleting on the device and deleting on the server.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage(R.string.confirmDeleting);
            builder.setPositiveButton(R.string.yes, new RecordingAdapter$12$1(this, recording, position));
            builder.setNegativeButton(R.string.no, new RecordingAdapter$12$2(this));
            builder.show();
        }
    }

    final RecordingAdapter adapter;
    private final Recording recording;
    private final int position;
}
