package zalroria.ikara.adapter;

import android.app.AlertDialog;
import android.view.View;

import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

/**
 * Delete action for local rows. It always asks for confirmation before $7$1 removes anything.
 */
final class RecordingAdapter$7 implements View.OnClickListener {
	RecordingAdapter$7(RecordingAdapter adapter,
			Recording recording, int position) {
		this.adapter = adapter;
		this.recording = recording;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				adapter.context);
		builder.setMessage(R.string.confirmDeleting);
		builder.setPositiveButton(R.string.yes,
				new RecordingAdapter$7$1(this, recording, this.position));
		builder.setNegativeButton(R.string.no,
				new RecordingAdapter$7$2(this));
		builder.show();
	}

	final RecordingAdapter	adapter;
	private final Recording	recording;
	private final int		position;
}
