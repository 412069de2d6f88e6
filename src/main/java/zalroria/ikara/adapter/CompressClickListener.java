/*
 * Runs RecordingCompressor on the tapped local recording; getView shows this button only at status
 * 0. The adapter's context must be a MainActivity, since it is cast to one here.
 */
package zalroria.ikara.adapter;

import android.view.View;

import zalroria.ikara.common.RecordingCompressor;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;

final class CompressClickListener implements View.OnClickListener {
	CompressClickListener(RecordingAdapter adapter,
			Recording recording) {
		this.adapter = adapter;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		new RecordingCompressor().compress((MainActivity) adapter.context,
				recording);
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
}
