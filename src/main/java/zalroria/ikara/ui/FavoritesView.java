package zalroria.ikara.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zalroria.ikara.IkaraContentProvider;
import zalroria.ikara.RemoteApi;
import zalroria.ikara.adapter.SongCursorAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Song;

/**
 * Favorites page: the favorite and downloaded songs of the songs table. The adapter requeries
 * when the table changes, so added, removed and downloaded songs show up at once.
 */
public final class FavoritesView extends RelativeLayout {
    Context context;
    Cursor cursor;
    SongCursorAdapter adapter;

    public FavoritesView(final Context context) {
        super(context);
        this.context = context;
        ListView listView = new ListView(context);
        addView(listView);
        // status 0 rows only cache a song's data (SongSyncTask stores them): favorites are 1 to 3
        cursor = context.getContentResolver().query(IkaraContentProvider.SONGS_URI, null, "status > ?", new String[] { "0" }, null);
        adapter = new SongCursorAdapter(context, cursor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row gives id and names; the rest of the stored song and its lyrics is read
                // back the way search results get it.
                Cursor row = (Cursor) adapter.getItem(position);
                Song song = new Song();
                song._id = id;
                song.songName = row.getString(row.getColumnIndex("songname"));
                song.singerName = row.getString(row.getColumnIndex("singername"));
                ArrayList<Song> songs = new ArrayList<Song>();
                songs.add(song);
                try {
                    RemoteApi.loadSongLocalData(context, songs);
                    new SongMenuDialog((MainActivity) context, song).show();
                } catch (Exception ex) {
                    AppUtils.logError();
                }
            }
        });
    }

    public void release() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
