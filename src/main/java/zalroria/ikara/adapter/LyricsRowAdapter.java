/*
 * Shows each lyric line's words as one row with a spinner that chooses its singer: none, both,
 * male or female, stored on the line as null, "b", "m" or "f". setLines swaps in the list and
 * refreshes. Picking a singer writes it to that line and to the run of unassigned lines just
 * before it, and refreshes the list when that run is not empty.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.v2.R;

// rows of lyric lines, each with a spinner to choose who sings the line

public final class LyricsRowAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it, and each new adapter replaces it with its own context's
     * inflater.
     */
    private static LayoutInflater inflater=null;
    ArrayList<XmlLine> lines;
    private Context context;

    public LyricsRowAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setLines(ArrayList<XmlLine> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // A list that was never set counts as empty.
        return lines==null?0:lines.size();
    }

    @Override
    public final Object getItem(int position) {
        if (position < lines.size()) {
            return lines.get(position);
        } else {
            AppUtils.log("MDFViewRowdapter.getItem(position=" + position + ") data.size() = " + lines.size());
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every row gets id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        if(view==null) {
            view = inflater.inflate(R.layout.mfdview_lyricsrow, null);
        }

        TextView line=(TextView) view.findViewById(R.id.lyricsLine);
        Spinner spinner=(Spinner)view.findViewById(R.id.spinner1);


        // Any sex value other than null, "b" or "m" shows as index 3.
        if(lines.get(position).sex==null)
            spinner.setSelection(0);
        else if(lines.get(position).sex.equals("b"))
            spinner.setSelection(1);
        else if(lines.get(position).sex.equals("m"))
            spinner.setSelection(2);
        else
            spinner.setSelection(3);

        // A new listener is set on each bind, replacing the one left from the row's previous
        // position when the view is recycled.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int selectedPosition, long id) {
                // a laid-out spinner also reports the singer the line already has: nothing chosen
                String sex=lines.get(position).sex;
                if(selectedPosition==(sex==null?0:sex.equals("b")?1:sex.equals("m")?2:3))
                    return;

                // assign the chosen singer to the line, and to the unassigned lines right before it
                switch (selectedPosition) {
                    case 0:
                        lines.get(position).sex=null;
                        break;
                    case 1:
                        lines.get(position).sex="b";
                        break;
                    case 2:
                        lines.get(position).sex="m";
                        break;
                    case 3:
                        lines.get(position).sex="f";
                        break;
                }

                // Clearing a line to index 0 changes only that line.
                if(selectedPosition!=0)
                {
                    boolean toUpdate=false;

                    // For example, with singers m, none, none, and female picked on row 3, rows 2
                    // and 1 become "f" and the walk stops at row 0.
                    for(int i=position-1;i>=0;i--)
                    {
                        if(lines.get(i).sex==null)
                        {
                            toUpdate=true;

                            lines.get(i).sex=lines.get(position).sex;
                        }
                        else
                            break; // stop when it is not independent
                    }

                    // Refreshes only when earlier rows changed, since the picked row's own spinner
                    // already shows the choice.
                    if(toUpdate) {
                        notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        StringBuilder lyricsText=new StringBuilder();

        // Word texts are joined with no separator.
        for(int i=0;i<lines.get(position).words.size();i++)
        {
            lyricsText.append(lines.get(position).words.get(i).text);
        }

        line.setText(lyricsText.toString());

        return view;
    }
}
