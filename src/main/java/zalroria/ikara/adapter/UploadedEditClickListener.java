/*
 * Handles the edit button of an uploaded row by what exists on the device: a present vocal file
 * opens in MainActivity.showRecording, and with no vocalUrl, showRecordingMode is called with
 * true. The context must be a MainActivity.
 */
package zalroria.ikara.adapter;

import android.net.Uri;
import android.view.View;

import java.io.File;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

final class UploadedEditClickListener implements View.OnClickListener {
	UploadedEditClickListener(RecordingAdapter adapter,
			Recording recording) {
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		if (recording.vocalUrl != null) {
			if (new File(recording.vocalUrl).exists()) {
				((MainActivity) adapter.context).showRecording(recording);
			} else {
				// A path with no file behind it gets a toast and deletion of the provider entry
				// and path; the row and the Recording's fields stay as they are.
				AppUtils.showToast(adapter.context, R.string.recordingIsNotExisted);
				Uri uri = Uri
						.parse(IkaraContentProvider.RECORDINGS_URI
								+ "/" + recording._id);
				adapter.context.getContentResolver()
						.delete(uri, null, null);
				AppUtils.deleteFile(recording.vocalUrl);
			}
		} else {
			((MainActivity) adapter.context).showRecordingMode(recording, true);
		}
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
}
