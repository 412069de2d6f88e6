/*
 * Deletes a local recording when the confirming dialog button is pressed: the row leaves the list
 * fragment's list, the content provider entry keyed by _id is deleted, and the file at vocalUrl is
 * removed.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

final class LocalDeleteYesListener implements DialogInterface.OnClickListener {
	LocalDeleteYesListener(LocalDeleteClickListener listener,
			Recording recording, int position) {
		this.deleteListener = listener;
		this.recording = recording;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			Uri uri = Uri
					.parse(IkaraContentProvider.RECORDINGS_URI
							+ "/" + recording._id);
			// The steps run in order in one try, so if this removal throws, for example position 5
			// in a 5-item list, the provider entry and the file are kept and only logError runs.
			MainActivity.recordingListFragment.recordings.remove(this.position);
			MainActivity.recordingListFragment.refresh();
			deleteListener.adapter.context.getContentResolver().delete(uri, null, null);
			AppUtils.deleteFile(recording.vocalUrl);
		} catch (Exception e) {
			AppUtils.logError();
		}

	}

	final LocalDeleteClickListener	deleteListener;
	private final Recording	recording;
	private final int position;
}
