/*
 * A RelativeLayout that shows the hosting activity's lyric lines in a list through a
 * LyricsRowAdapter, with a reset button above them. The reset button clears the sex field of every
 * line and then re-feeds the list to the adapter. Both the button and updateLyrics cast the
 * Context to LyricsEditorActivity, so this view must be created with that activity.
 */
package zalroria.ikara.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import zalroria.ikara.adapter.LyricsRowAdapter;
import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.v2.R;

public final class LyricsEditorView extends RelativeLayout {
	public LyricsRowAdapter adapter = null;
	private Context context;
	private LayoutInflater inflater;

	public LyricsEditorView(final Context context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.mfd_view, null);
		addView(view);
		final ListView listView = (ListView) view.findViewById(R.id.listView1);
		final Button button = (Button) view.findViewById(R.id.resetButton);
		button.setOnClickListener(new OnClickListener() {
			public final void onClick(final View v) {
				// The cast throws ClassCastException if the view was built with any other Context.
				for (final XmlLine line : ((LyricsEditorActivity) context).lyrics.lines) {
					line.sex = null;
				}
				// Re-sends the now-cleared lines so the rows redraw without the old values.
				updateLyrics();
			}
		});
		adapter = new LyricsRowAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * The adapter is created in the constructor, so it is non-null here, but the activity's lyrics
	 * must already be loaded.
	 */
	public final void updateLyrics() {
		adapter.setLines(((LyricsEditorActivity) context).lyrics.lines);

	}
}
