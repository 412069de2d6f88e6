package zalroria.ikara.adapter;

import android.content.DialogInterface;

/**
 * No answer: takes no action. The dialog closes itself when a button is pressed.
 */
final class RecordingAdapter$12$2 implements DialogInterface.OnClickListener {
    RecordingAdapter$12$2(RecordingAdapter$12 listener) {
        this.adapter = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    final RecordingAdapter$12 adapter;
}
