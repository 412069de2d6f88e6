/*
 * Fills a list with SampleListItem entries, drawing each row with the item's icon resource and
 * title in the row layout. getView reuses a recycled row view when the list supplies one and
 * inflates a new row only otherwise.
 */
package zalroria.ikara.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalroria.ikara.v2.R;

public final class SampleListAdapter extends ArrayAdapter<SampleListItem> {
    final SampleListFragment fragment;

    public SampleListAdapter(SampleListFragment fragment, Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
        }
        ((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(getItem(position).iconResId);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(getItem(position).title);
        return convertView;
    }
}
