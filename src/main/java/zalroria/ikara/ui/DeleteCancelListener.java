/*
 * Negative-button handler for the delete confirmation; it does nothing, because AlertDialog closes
 * itself after any button click and the recording is left as it was.
 */
package zalroria.ikara.ui;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final ContextMenuClickListener owner;

    DeleteCancelListener(ContextMenuClickListener contextMenuClickListener) {
        this.owner = contextMenuClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
