/*
 * Positive-button handler for the delete confirmation that permanently removes the chosen
 * recording, first its content-provider row and then its vocal file.
 */
package zalroria.ikara.ui;

import android.content.DialogInterface;
import android.net.Uri;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContextMenuClickListener owner;
    private final Recording recording;
    private final MainActivity activity;

    DeleteConfirmListener(ContextMenuClickListener contextMenuClickListener, Recording recording, MainActivity mainActivity) {
        this.owner = contextMenuClickListener;
        this.recording = recording;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Same row-then-file deletion as the missing-file case in ContextMenuClickListener; the
        // URI is RECORDINGS_URI, a slash and the recording's _id.
        this.activity.getContentResolver().delete(Uri.parse(IkaraContentProvider.RECORDINGS_URI + "/" + recording._id), null, null);
        AppUtils.deleteFile(recording.vocalUrl);
    }
}
