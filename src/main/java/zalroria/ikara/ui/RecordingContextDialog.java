/*
 * Builds the context menu dialog from a list layout, fills it with a PlayerMenuAdapter for the
 * given player mode, song and recording, and sends taps to ContextMenuClickListener. Closing it
 * clears the player view's contextMenuOpen flag.
 */
package zalroria.ikara.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import zalroria.ikara.adapter.PlayerMenuAdapter;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

/**
 * Context menu for a song or recording. The player mode decides which items the adapter lists.
 */
public final class RecordingContextDialog extends Dialog {
    /**
     * Kept only to clear contextMenuOpen in onStop.
     */
    private PlayerView screen;

    public RecordingContextDialog(MainActivity activity, int playerViewMode, PlayerView playerView, Song song, Recording recording) {
        super(activity);
        this.screen = playerView;
        // Window.FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_dialog, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView1);
        listView.setAdapter(new PlayerMenuAdapter(activity, playerViewMode, song, recording));
        setContentView(layout);
        // The listener gets this dialog so it can dismiss it after acting on the tap.
        listView.setOnItemClickListener(new ContextMenuClickListener(this, activity, song, playerView, recording));
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Dialog.dismiss calls onStop, so the flag is cleared both when an item is tapped and when
        // the menu is cancelled.
        this.screen.contextMenuOpen = false;
    }
}
