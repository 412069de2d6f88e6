/*
 * Builds the list of actions offered for one song from its status code and serves them as
 * icon-and-label rows for a dialog list. The list is fixed at construction. Each row's id is the
 * action's code, so a click handler can tell the actions apart by id alone.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zalroria.ikara.Codes;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

// dialog to choose for song options (Play, Record, Favourite, Download, Remove From favourite, Remove Download)
public final class ContextMenuAdapter extends BaseAdapter {
    /**
     * Filled once in the constructor, and its order is the on-screen order.
     */
    private ArrayList<Codes> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ContextMenuAdapter(Context context, Song song) {
        Codes play = new Codes(Codes.PLAY, context.getResources().getString(R.string.play), R.drawable.playicon);
        Codes record = new Codes(Codes.RECORD, context.getResources().getString(R.string.record), R.drawable.record_icon);
        Codes addToFavorites = new Codes(Codes.ADD_TO_FAVORITES, context.getResources().getString(R.string.addToFavorites), R.drawable.addtofavorites);
        Codes removeFromFavorites = new Codes(Codes.REMOVE_FROM_FAVORITES, context.getResources().getString(R.string.removeFromFavorites), R.drawable.removefromfavorites);
        Codes download = new Codes(Codes.DOWNLOAD, context.getResources().getString(R.string.downloadToSDCard), R.drawable.downloadtolocal);
        Codes removeDownload = new Codes(Codes.REMOVE_DOWNLOAD, context.getResources().getString(R.string.removeFromSDCard), R.drawable.removefromlocal);
        // Statuses 1 and 3 offer removal from favorites instead of adding, and 3 also swaps
        // download for remove-download. Status 2 offers only play and record. Status 0 and any
        // unlisted status get the same four actions.
        switch (song.status) {
            case 0: {
                items.add(play);
                items.add(record);
                items.add(addToFavorites);
                items.add(download);
                break;
            }
            case 1: {
                items.add(play);
                items.add(record);
                items.add(removeFromFavorites);
                items.add(download);
                break;
            }
            case 2: {
                items.add(play);
                items.add(record);
                break;
            }
            case 3: {
                items.add(play);
                items.add(record);
                items.add(removeFromFavorites);
                items.add(removeDownload);
                break;
            }
            default: {
                items.add(play);
                items.add(record);
                items.add(addToFavorites);
                items.add(download);
                break;
            }
        }
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Returns the action code rather than the position, so onItemClick receives it as its id
        // argument.
        return items.get(position).code;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        // Reuses a recycled row when the list passes one; otherwise it inflates with no parent, so
        // the row's XML layout params are not applied.
        if (view == null) {
            view = inflater.inflate(R.layout.context_dialog_row, null);
        }

        // Label and icon are set on every call, so a recycled row never keeps the previous
        // action's text or image.
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        Codes item=items.get(position);
        title.setText(item.label);
        // item.iconResId is used as a drawable resource id.
        icon.setImageResource(item.iconResId);

        return view;
    }
}
