package zalroria.ikara.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import zalroria.ikara.adapter.ContextMenuAdapter2;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

/**
 * Context menu for a song or recording. The menu type decides which items the adapter lists.
 */
public final class RecordingContextDialog extends Dialog {
    private PlayerView screen;

    public RecordingContextDialog(MainActivity activity, int contextMenuType, PlayerView playerView, Song song, Recording recording) {
        super(activity);
        this.screen = playerView;
        // 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        requestWindowFeature(1);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.context_dialog, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView1);
        listView.setAdapter(new ContextMenuAdapter2(activity, contextMenuType, song, recording));
        setContentView(layout);
        listView.setOnItemClickListener(new ContextMenuClickListener(this, activity, song, playerView, recording));
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // The flag is cleared however the dialog closes, whether by an item click or by dismissal.
        this.screen.contextMenuOpen = false;
    }
}
