/*
 * Fills song list rows from a database cursor. newView inflates a row and binds it. bindView reads
 * the song name, singer name, status and approved-lyric columns of the cursor's current record
 * into the row's texts and icons.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zalroria.ikara.v2.R;

// cursor adapter to show songs in list from Cursors

public final class SongCursorAdapter extends CursorAdapter {

    public SongCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    // binds a song row to the cursor's current record
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        TextView songName=(TextView)view.findViewById(R.id.songName);
        TextView singerName=(TextView)view.findViewById(R.id.singerName);
        ImageView statusIcon=(ImageView)view.findViewById(R.id.statusIcon);
        ImageView list_image=(ImageView)view.findViewById(R.id.list_image);

        // Columns are looked up by name on every bind, so the cursor must include songname,
        // singername, status and approvedlyric.
        int songNameColumn = cursor.getColumnIndex("songname");
        int singerNameColumn = cursor.getColumnIndex("singername");
        int statusColumn=cursor.getColumnIndex("status");
        int musicScriptColumn = cursor.getColumnIndex("approvedlyric");

        String strSongName=cursor.getString(songNameColumn);
        String strSingerName=cursor.getString(singerNameColumn);
        int status=cursor.getInt(statusColumn);
        // A null approvedlyric value selects the plain rhythm icon below, and any other value
        // selects the approved one.
        String strMusicScript=	cursor.getString(musicScriptColumn);

        // set the view content
        // set image for status icon
        songName.setText(strSongName);
        singerName.setText(strSingerName);

        // Statuses 1, 2 and 3 each get their own icon, and any other status clears the icon so a
        // recycled row does not keep an old one.
        switch (status) {
            case 1 :
                statusIcon.setImageResource(R.drawable.favorites);
                break;
            case 2 :
                statusIcon.setImageResource(R.drawable.downloading);
                break;
            case 3 :
                statusIcon.setImageResource(R.drawable.downloaded);
                break;
            default:
                statusIcon.setImageDrawable(null);
        }

        // set image for approvedlyric icon
        if(strMusicScript!=null)
            list_image.setImageResource(R.drawable.approvedrhythmbox);
        else
            list_image.setImageResource(R.drawable.rhythmbox);
    }

    // creates a new song row and binds it
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated against the parent without attaching, so it gets the parent's layout
        // params while the list adds it itself.
        LayoutInflater inflater = LayoutInflater.from(context);

        // get the view from the xml file
        View view = inflater.inflate(R.layout.favoriteview_songrow, parent, false);

        bindView(view, context, cursor);
        return view;
    }

}
