package zalroria.ikara.adapter;

import android.content.DialogInterface;

/**
 * Cancel choice: takes no action. The dialog dismisses itself.
 */
final class RecordingAdapter$12$5 implements DialogInterface.OnClickListener {
	RecordingAdapter$12$5(RecordingAdapter$12 listener) {
		this.adapter = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	final RecordingAdapter$12	adapter;
}
