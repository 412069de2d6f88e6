/*
 * Hands the recording to a FileSharer built on the adapter's context and calls download with the
 * "mp3" argument when the download button of an uploaded row is tapped.
 */
package zalroria.ikara.adapter;

import android.view.View;

import zalroria.ikara.common.FileSharer;
import zalroria.ikara.serializable.Recording;

final class DownloadClickListener implements View.OnClickListener {
	DownloadClickListener(RecordingAdapter adapter,
			Recording recording) {
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		(new FileSharer(adapter.context)).download(recording, "", "mp3");
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
}
