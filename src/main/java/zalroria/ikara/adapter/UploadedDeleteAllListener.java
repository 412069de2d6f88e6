/*
 * Handles the delete-all choice for a recording kept both on the device and online: the row leaves
 * the list fragment's list, the content provider entry and the vocal file are deleted, and the
 * server copy is deleted on a background thread.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

final class UploadedDeleteAllListener implements DialogInterface.OnClickListener {
    UploadedDeleteAllListener(UploadedDeleteClickListener listener, Recording recording, int position) {
        this.deleteListener = listener;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // The server delete starts first and runs alongside the local steps; a server failure
            // only shows a toast, and a local exception skips the remaining local steps.
            new DeleteAllServerThread(this, recording).start();
            Uri uri = Uri.parse(IkaraContentProvider.RECORDINGS_URI + "/" + recording._id);
            MainActivity.recordingListFragment.recordings.remove(position);
            MainActivity.recordingListFragment.refresh();
            deleteListener.adapter.context.getContentResolver().delete(uri, null, null);
            AppUtils.deleteFile(recording.vocalUrl);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final UploadedDeleteClickListener deleteListener;
    private final Recording recording;
    private final int position;
}
