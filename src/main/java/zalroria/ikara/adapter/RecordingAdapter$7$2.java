package zalroria.ikara.adapter;

import android.content.DialogInterface;

/**
 * No answer: takes no action. The dialog closes itself.
 */
final class RecordingAdapter$7$2 implements DialogInterface.OnClickListener {
	RecordingAdapter$7$2(RecordingAdapter$7 listener) {
		this.adapter = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}

	final RecordingAdapter$7	adapter;
}
