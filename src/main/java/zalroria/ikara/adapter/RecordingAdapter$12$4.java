package zalroria.ikara.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

/**
 * Delete-only choice. It removes the device file and provider entry but keeps the row in the list.
 */
final class RecordingAdapter$12$4 implements DialogInterface.OnClickListener {
    RecordingAdapter$12$4(RecordingAdapter$12 listener, Recording recording) {
        this.adapter = listener;
        this.recording = recording;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            AppUtils.deleteFile(recording.vocalUrl);
            Uri uri = Uri.parse(IkaraContentProvider.RECORDINGS_URI + "/" + recording._id);
            adapter.adapter.context.getContentResolver().delete(uri, null, null);
            // With vocalUrl and _id cleared, the row is treated as online-only. Edit is hidden,
            // and a later delete goes straight to the server.
            recording.vocalUrl = null;
            recording._id = null;
            MainActivity.recordingListFragment.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final RecordingAdapter$12 adapter;
    private final Recording recording;
}
