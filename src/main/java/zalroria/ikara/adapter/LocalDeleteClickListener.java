/*
 * Asks the user to confirm deleting one local recording, and hands the recording and its list
 * position to the yes handler; the no handler does nothing.
 */
package zalroria.ikara.adapter;

import android.app.AlertDialog;
import android.view.View;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

/**
 * Delete action for local rows. It always asks for confirmation before LocalDeleteYesListener
 * removes anything.
 */
final class LocalDeleteClickListener implements View.OnClickListener {
	LocalDeleteClickListener(RecordingAdapter adapter,
			Recording recording, int position) {
		this.adapter = adapter;
		this.recording = recording;
		// The yes handler removes the list entry at this stored index, so the index must still
		// point at this recording when the dialog is answered.
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				adapter.context);
		builder.setMessage(R.string.confirmDeleting);
		builder.setPositiveButton(R.string.yes,
				new LocalDeleteYesListener(this, recording, this.position));
		builder.setNegativeButton(R.string.no,
				new LocalDeleteNoListener(this));
		builder.show();
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
	private final int		position;
}
