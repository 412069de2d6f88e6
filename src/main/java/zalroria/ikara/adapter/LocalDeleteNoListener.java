/*
 * A dialog button handler whose onClick does nothing, so the recording, its provider entry and its
 * file are all kept.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;

final class LocalDeleteNoListener implements DialogInterface.OnClickListener {
	LocalDeleteNoListener(LocalDeleteClickListener listener) {
		this.deleteListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}

	final LocalDeleteClickListener	deleteListener;
}
