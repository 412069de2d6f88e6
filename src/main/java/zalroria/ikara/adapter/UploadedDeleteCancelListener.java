/*
 * Dialog click listener that keeps the UploadedDeleteClickListener it is built with, but does
 * nothing when a button is clicked.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;

final class UploadedDeleteCancelListener implements DialogInterface.OnClickListener {
	UploadedDeleteCancelListener(UploadedDeleteClickListener listener) {
		this.deleteListener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	final UploadedDeleteClickListener	deleteListener;
}
