/*
 * Gives the menu button a pressed look and opens the recording context dialog on release.
 * ACTION_DOWN switches to the light icon, while ACTION_UP restores the normal icon and then shows
 * RecordingContextDialog for the current song or recording.
 */
package zalroria.ikara.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.v2.R;

final class MenuButtonTouchListener implements View.OnTouchListener {
    final PlayerView owner;

    MenuButtonTouchListener(PlayerView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    private final Context context;

	@Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                owner.menuButton
                .setBackgroundResource(R.drawable.contextmenu);

                // show context menu
                if ((owner.song == null && owner.recording == null)
                        || owner.contextMenuOpen) {
                    return false;
                }

                new RecordingContextDialog((MainActivity) context,
                		owner.mode, owner, owner.song, owner.recording).show();

                owner.contextMenuOpen = true;

            } catch (Exception e) {
                AppUtils.logError();
            }

        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // set light menu icon
        	owner.menuButton
            .setBackgroundResource(R.drawable.contextmenulight);
        }
        // Returning false leaves the button's own touch handling to run.
        return false;
    }
}
