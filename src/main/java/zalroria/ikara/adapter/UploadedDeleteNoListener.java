/*
 * Handler for the no choice of the single-copy delete dialog; onClick does nothing, so the
 * recording is kept.
 */
package zalroria.ikara.adapter;

import android.content.DialogInterface;

final class UploadedDeleteNoListener implements DialogInterface.OnClickListener {
    UploadedDeleteNoListener(UploadedDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    final UploadedDeleteClickListener deleteListener;
}
