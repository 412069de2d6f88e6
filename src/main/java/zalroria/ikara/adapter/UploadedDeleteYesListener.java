/*
 * Carries out the yes choice of the single-copy delete dialog. A recording with no
 * onlineMp3Recording is deleted on the device; otherwise the server copy is deleted in the
 * background and only the row leaves the list.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

final class UploadedDeleteYesListener implements DialogInterface.OnClickListener {
    UploadedDeleteYesListener(UploadedDeleteClickListener listener, Recording recording, int position) {
        this.deleteListener = listener;
        this.recording = recording;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // UploadedDeleteClickListener builds this listener only when vocalUrl and
            // onlineMp3Recording are not both set, so a non-null onlineMp3Recording here means
            // vocalUrl is null and nothing on the device needs deleting.
            if (recording.onlineMp3Recording == null) {
                Uri uri = Uri.parse(IkaraContentProvider.RECORDINGS_URI + "/" + recording._id);
                MainActivity.recordingListFragment.recordings.remove(position);
                MainActivity.recordingListFragment.refresh();
                deleteListener.adapter.context.getContentResolver().delete(uri, null, null);
                AppUtils.deleteFile(recording.vocalUrl);
                return;
            }
            // The row is removed right after the thread starts, without waiting for the server's
            // answer.
            new UploadedDeleteServerThread(this, recording).start();
            MainActivity.recordingListFragment.recordings.remove(position);
            MainActivity.recordingListFragment.refresh();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final UploadedDeleteClickListener deleteListener;
    private final Recording recording;
    private final int position;
}
