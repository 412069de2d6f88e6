/*
 * A title-less dialog that lists the song's lyrics. Tapping one makes it the song's selected
 * lyric, shows the song's status when the status is non-zero, and closes the dialog. It then
 * starts playback through a PlaySongTask built on MainActivity.currentFragment.
 */
package zalroria.ikara.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Objects;

import zalroria.ikara.adapter.LyricChooserAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class SongLyricsDialog extends Dialog {
    public SongLyricsDialog(final MainActivity activity, final Song song) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout contentView = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_dialog, null);
        ListView lyricsListView = (ListView) contentView.findViewById(R.id.listView1);
        lyricsListView.setAdapter(new LyricChooserAdapter(activity, song.lyrics));

        setContentView(contentView);

        lyricsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                song.selectedLyric = song.lyrics.get(position);
                // A status of 0 shows nothing; any other value is reported before playback starts.
                if (song.status != 0) {
                    AppUtils.showSongStatus(activity, song);
                }
                // If dismissing throws, the dialog is hidden instead, so playback still starts.
                try {
                    dismiss();
                } catch (Exception e) {
                    hide();

                }
                // requireNonNull throws a NullPointerException if currentFragment has not been
                // filled yet by MainActivity's lifecycle methods or page listener.
                new PlaySongTask(Objects.requireNonNull(MainActivity.currentFragment)).showSong(song);
            }

        });
    }

}
