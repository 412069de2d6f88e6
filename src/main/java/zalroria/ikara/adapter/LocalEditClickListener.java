/*
 * Opens a local recording through MainActivity.showRecording when its edit button is tapped and
 * the file at vocalUrl exists, so the adapter's context must be a MainActivity. Otherwise a
 * recordingIsNotExisted toast is shown before the cleanup below.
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

final class LocalEditClickListener implements View.OnClickListener {
	LocalEditClickListener(RecordingAdapter adapter,
			Recording recording) {
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		if (new File(recording.vocalUrl).exists()) {
			((MainActivity) adapter.context).showRecording(recording);
		} else {
			// The file is gone, so the now-stale provider entry and the row are deleted too.
			AppUtils.showToast(adapter.context, R.string.recordingIsNotExisted);
			Uri uri = Uri
					.parse(IkaraContentProvider.RECORDINGS_URI
							+ "/" + recording._id);
			adapter.context.getContentResolver()
					.delete(uri, null, null);
			AppUtils.deleteFile(recording.vocalUrl);
			// remove(Object) matches by equals rather than by position, and notifyDataSetChanged
			// then makes the list redraw without the row.
			adapter.recordings.remove(recording);
			adapter.notifyDataSetChanged();
		}
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
}
