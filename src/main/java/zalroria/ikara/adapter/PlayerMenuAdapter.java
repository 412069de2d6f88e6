/*
 * Builds the action menu shown in the player and renders each entry as a title-and-icon row. The
 * constructor creates every possible Codes entry, then adds only those that fit the player mode
 * and the state of the given song or recording. The list does not change after construction.
 * getItemId returns an entry's action code, so a click handler can act on the id rather than on
 * the position.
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
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.ui.PlayerView;
import zalroria.ikara.v2.R;

public final class PlayerMenuAdapter extends BaseAdapter {

    /**
     * Insertion order is the order in which the entries appear in the menu.
     */
    private ArrayList<Codes> items = new ArrayList<Codes>();
    private LayoutInflater inflater;

    /**
     * data is dereferenced only in MODE_NONE, and record only in the saved and live recording
     * modes.
     */
    public PlayerMenuAdapter(final Context context, final int playerViewMode,
                             final Song data, Recording record) {
        Codes playRecording = new Codes(Codes.PLAY_RECORDING, context.getResources().getString(
                R.string.playRecording), R.drawable.playicon);
        Codes selectAnotherLyric = new Codes(Codes.SELECT_ANOTHER_LYRIC, context.getResources().getString(
                R.string.selectAnotherLyric), R.drawable.lyric_selection);
        Codes editLyrics = new Codes(Codes.EDIT_LYRICS, context.getResources().getString(
                R.string.editLyrics), R.drawable.lyrics_edit);
        Codes rateLyrics = new Codes(Codes.RATE_LYRICS, context.getResources().getString(
                R.string.ratingLyrics), R.drawable.rating);
        Codes editRecording = new Codes(Codes.EDIT_RECORDING, context.getResources().getString(
                R.string.editrecording), R.drawable.editrecording);
        Codes downloadToSdCard = new Codes(Codes.DOWNLOAD_TO_SD_CARD, context.getResources().getString(
                R.string.downloadToSDCard), R.drawable.downloadtolocal);
        Codes removeFromSdCard = new Codes(Codes.REMOVE_FROM_SD_CARD, context.getResources().getString(
                R.string.removeFromSDCard), R.drawable.removefromlocal);
        Codes shareRecording = new Codes(Codes.SHARE_RECORDING, context.getResources().getString(
                R.string.shareRecording), R.drawable.share);
        Codes convertToMp3 = new Codes(Codes.CONVERT_TO_MP3, context.getResources().getString(
                R.string.convertToMp3), R.drawable.convert);
        Codes uploadRecording = new Codes(Codes.UPLOAD_RECORDING, context.getResources().getString(
                R.string.uploadRecording), R.drawable.process);
        Codes updateRecording = new Codes(Codes.UPDATE_RECORDING, context.getResources().getString(
                R.string.updateRecording), R.drawable.update);

        // The three mode checks are separate ifs, so a mode that matches none of them yields an
        // empty menu.
        if (playerViewMode == PlayerView.MODE_NONE) {
            if(data.lyrics != null) {
                // Another lyric can be chosen only when there are at least two. A song with one
                // lyric gets no selection entry. Edit lyrics is added in this mode even when
                // lyrics is null.
                if(data.lyrics.size() > 1) items.add(selectAnotherLyric);
                if(data.selectedLyric != null
                        && data.selectedLyric.ownerId!=null
                        && !data.selectedLyric.ownerId.equals(AppUtils.getUserId(context))
                        && data.selectedLyric.yourRating == null) {
                    //  Show pending rating menu only when
                    //  there is selected lyrics
                    //  and the lyrics is not created by you
                    //  and you have not rated the lyrics yet
                    items.add(rateLyrics);
                }
            }
            items.add(editLyrics);
        }
        if(playerViewMode == PlayerView.MODE_SAVED_RECORDING) {
            // The status value picks the entries. Status 4 adds play and update, 0 adds convert to
            // MP3, and 1 or 2 adds upload. Remove from SD card is added for every status. For
            // example, status 4 yields play, update and remove, while status 3 yields only remove.
            if(record.status == 4) {
                items.add(playRecording);
                items.add(updateRecording);
            }
            if(record.status == 0) items.add(convertToMp3);
            if(record.status == 2 || record.status == 1) items.add(uploadRecording);
            items.add(removeFromSdCard);
        }
        if(playerViewMode == PlayerView.MODE_LIVE_RECORDING) {
            // A recording with a server _id also gets edit and remove, in addition to play,
            // download and share. Without an _id it gets only those three.
            if(record._id != null) {
                items.add(playRecording);
                items.add(editRecording);
                items.add(downloadToSdCard);
                items.add(shareRecording);
                items.add(removeFromSdCard);
            } else {
                items.add(playRecording);
                items.add(downloadToSdCard);
                items.add(shareRecording);
            }
        }
        // Kept for getView, which inflates rows only when no recycled row is offered.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's Codes constant, not its position.
        return items.get(position).code;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its title and icon are overwritten, so both
        // must be set for every position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.context_dialog_row, null);

        TextView title = (TextView) convertView.findViewById(R.id.title);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final Codes item = items.get(position);
        title.setText(item.label);
        // iconResId holds a drawable resource id.
        icon.setImageResource(item.iconResId);

        return convertView;
    }

}
