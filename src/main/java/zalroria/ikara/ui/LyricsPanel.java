package zalroria.ikara.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.serializable.XmlWord;
import zalroria.ikara.v2.R;

/**
 * First page of the lyrics editor: the plain lyrics text, typed in or read from a file.
 */
public final class LyricsPanel extends RelativeLayout {
	private final LyricsEditorActivity editor;
	private EditText lyricsInput;

	public LyricsPanel(final LyricsEditorActivity editor) {
		super(editor);
		this.editor = editor;
		LayoutInflater inflater = (LayoutInflater) editor
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lyrics_panel, null);
		addView(view);
		lyricsInput = (EditText) view.findViewById(R.id.editText1);
		ImageButton fileButton = (ImageButton) view.findViewById(R.id.imageButton1);
		fileButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				editor.showFileDialog();
			}
		});
	}

	/**
	 * One lyric line a text line: line breaks become "\n", each line is trimmed with its runs of
	 * spaces and tabs made single spaces, and empty lines are dropped.
	 */
	public static String normalizeLyrics(String text) {
		StringBuilder result = new StringBuilder();
		for (String line : text.split("\r\n|\r|\n")) {
			line = line.trim().replaceAll("[ \t]+", " ");
			if (line.length() > 0) {
				if (result.length() > 0) {
					result.append("\n");
				}
				result.append(line);
			}
		}
		return result.toString();
	}

	/**
	 * The initial text. Synced lyrics arrive serialized, and the editor has already parsed them,
	 * so their words are shown as plain text instead.
	 */
	public void setInitialLyricsText(String lyricsText) {
		if (editor.lyrics != null && editor.lyrics.lines != null) {
			StringBuilder text = new StringBuilder();
			for (XmlLine line : editor.lyrics.lines) {
				for (XmlWord word : line.words) {
					text.append(word.text);
				}
				text.append("\n");
			}
			lyricsText = normalizeLyrics(text.toString());
		}
		setLyricsText(lyricsText);
	}

	public String getLyricsText() {
		return normalizeLyrics(lyricsInput.getText().toString());
	}

	public void setLyricsText(String text) {
		lyricsInput.setText(text);
	}
}
