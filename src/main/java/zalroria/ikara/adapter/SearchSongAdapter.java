/*
 * Renders songs as rows showing title, singer, a status icon, a counter and a lyric-box icon. The
 * adapter holds the caller's list reference, so the rows show whatever that list contains when
 * they are bound. Positions past the end are logged and yield null, 0 or an unfilled row instead
 * of throwing.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class SearchSongAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Song> songs;
    /**
     * Static, so every instance uses the inflater from the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;

    public SearchSongAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        // Only positions at or past the end are guarded; a negative position still reaches
        // songs.get and throws.
        if (position < songs.size()) {
            result = songs.get(position);
        } else {
            Log.e("UNKNOWN ERROR", "SearchViewRowAdapter.getItem(position=" + position + ") data.size() = " + songs.size());
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        long result = 0;
        if (position < songs.size()) {
            result = songs.get(position)._id;
        } else {
            Log.e("UNKNOWN ERROR", "SearchViewRowAdapter.getItemId(position=" + position + ") data.size() = " + songs.size());
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.searchview_songrow, null);
        }

        TextView songName = (TextView) convertView.findViewById(R.id.songName);

        TextView singerName = (TextView) convertView.findViewById(R.id.singerName);

        ImageView statusIcon = (ImageView) convertView
                .findViewById(R.id.statusIcon);

        ImageView rhythmBoxIcon = (ImageView) convertView.findViewById(R.id.list_image);

        TextView counterView = (TextView) convertView.findViewById(R.id.counter);

        if (position < songs.size()) {
            Song song = songs.get(position);

            songName.setText(song.songName);
            singerName.setText(song.singerName);

            // Status 1 shows the favorite icon, 2 downloading and 3 downloaded. Any other value
            // clears the icon, so a recycled row does not keep the previous song's icon.
            switch (song.status) {
                case 1:
                    statusIcon.setImageResource(R.drawable.favorites);
                    break;
                case 2:
                    statusIcon.setImageResource(R.drawable.downloading);
                    break;
                case 3:
                    statusIcon.setImageResource(R.drawable.downloaded);
                    break;
                default:
                    statusIcon.setImageDrawable(null);
            }

            // While a song downloads, the counter shows progress, so counter 40 gives "40%".
            // Otherwise it shows the view count with a heart, so viewCounter 12 gives "12♥".
            if (song.status == 2) {
                counterView.setText(String.valueOf(song.counter) + "%");
            } else {
                counterView.setText("" + song.viewCounter + "♥");
            }

            // An approved lyric selects the highlighted rhythm-box icon. Both branches set the
            // icon, so recycled rows are always reset.
            if(song.approvedLyric != null) rhythmBoxIcon.setImageResource(R.drawable.approvedrhythmbox);
            else rhythmBoxIcon.setImageResource(R.drawable.rhythmbox);

        } else {
            // The row is returned with whatever text it held from its previous use.
            Log.e("UNKNOWN ERROR", "SearchViewRowAdapter.getView(position=" + position + ") data.size() = " + songs.size());
        }
        return convertView;
    }
}
