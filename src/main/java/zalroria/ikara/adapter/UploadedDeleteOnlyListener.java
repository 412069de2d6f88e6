/*
 * Removes only the device copy of a recording that also exists online: the vocal file and the
 * provider entry are deleted, while the Recording stays in the list as an online-only row.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

final class UploadedDeleteOnlyListener implements DialogInterface.OnClickListener {
    UploadedDeleteOnlyListener(UploadedDeleteClickListener listener, Recording recording) {
        this.deleteListener = listener;
        this.recording = recording;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            AppUtils.deleteFile(recording.vocalUrl);
            Uri uri = Uri.parse(IkaraContentProvider.RECORDINGS_URI + "/" + recording._id);
            deleteListener.adapter.context.getContentResolver().delete(uri, null, null);
            // The URI was built from _id before it is cleared here, which this order needs; with
            // vocalUrl null, getView hides the edit button and a later delete tap gets the yes/no
            // dialog.
            recording.vocalUrl = null;
            recording._id = null;
            MainActivity.recordingListFragment.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final UploadedDeleteClickListener deleteListener;
    private final Recording recording;
}
