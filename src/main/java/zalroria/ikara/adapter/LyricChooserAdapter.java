/*
 * Lists the available lyrics as rows showing each one's id, average rating and rating count. The
 * lyric itself is the item and its privatedId is the row id.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import zalroria.ikara.serializable.Lyric;
import zalroria.ikara.v2.R;

// to list all of lyrics for user to choose

public final class LyricChooserAdapter extends BaseAdapter {
    private List<Lyric> lyrics;
    private Context context;
    private LayoutInflater inflater;

    public LyricChooserAdapter(Context context, List<Lyric> lyrics) {
        this.lyrics = lyrics;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return lyrics.size();
    }

    @Override
    public final Object getItem(int position) {
        return lyrics.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The privatedId doubles as the row id passed to click listeners.
        return lyrics.get(position).privatedId;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.choose_lyric_dialog_row, null);
        }

        TextView textMSVerify=(TextView)view.findViewById(R.id.privateId);
        TextView textRatingsCount=(TextView)view.findViewById(R.id.textViewRatingsCount);
        RatingBar ratingBar=(RatingBar)view.findViewById(R.id.ratingBar1);
        Lyric lyric=lyrics.get(position);

        // The average is totalRating over ratingCount. The guard keeps a lyric with no ratings
        // from dividing by zero and shows it as an empty bar.
        if(lyric.ratingCount>0)
            ratingBar.setRating(lyric.totalRating/lyric.ratingCount);
        else
            ratingBar.setRating(0);

        // For example, a count of 5 shows as 5, a space and the localized ratings word.
        textRatingsCount.setText(lyric.ratingCount+" "+context.getResources().getString(R.string.ratings));
        textMSVerify.setText("MS: "+ String.valueOf(lyric.privatedId));

        return view;
    }
}
