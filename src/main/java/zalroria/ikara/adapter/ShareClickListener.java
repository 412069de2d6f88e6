/*
 * Shows a RecordingDialog for the row's recording, built on the adapter's context, when the share
 * button is tapped.
 */
package zalroria.ikara.adapter;

import android.view.View;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.RecordingDialog;

final class ShareClickListener implements View.OnClickListener {
	ShareClickListener(RecordingAdapter adapter,
			Recording recording) {
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		new RecordingDialog(adapter.context, recording).show();
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
}
