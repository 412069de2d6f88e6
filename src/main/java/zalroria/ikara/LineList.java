/*
 * Keeps lyric lines sorted by start time and passes itself to a new LineRenderer. copyLines builds
 * new Line and Word objects, and any word without its own style takes its line's style.
 */
package zalroria.ikara;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Word;

public final class LineList{
	ArrayList<Line> lines;

	public LineList(ArrayList<Line> lines) {
		this.lines = lines;
		Collections.sort(lines, new Comparator<Line>(){

			@Override
			public int compare(Line line1, Line line2) {
				// Starts are boxed, so == alone compares references; the floatValue test makes
				// equal values tie instead of ordering them as 1.
				return line1.start==line2.start || line1.start.floatValue()==line2.start.floatValue() ? 0 : line1.start < line2.start ? -1 : 1;
			}});
	}

	static ArrayList<Line> copyLines(List<Line> toCopy){
		ArrayList<Line> newLines = new ArrayList<Line>();
		for (int i = 0; i < toCopy.size(); i++) {
			Line line = new Line();
			line.start = toCopy.get(i).start;
			line.end = toCopy.get(i).end;
			line.line = copyWords(toCopy.get(i).line,toCopy.get(i).renderOptions);
			line.renderOptions = toCopy.get(i).renderOptions;
			newLines.add(line);
		}
		return newLines;
	}


	private static ArrayList<Word> copyWords(ArrayList<Word> toCopy,TextStyle lineTextStyle){
		ArrayList<Word> newWords = new ArrayList<Word>();
		for (int i = 0; i < toCopy.size(); i++) {
			Word word=new Word();
			word.start = toCopy.get(i).start;
			word.text = toCopy.get(i).text;
			word.end = toCopy.get(i).end;
			// The line's style object is shared with its words, not copied, as it is for the line
			// itself above.
			word.renderOptions = toCopy.get(i).renderOptions!=null ? toCopy.get(i).renderOptions : lineTextStyle;
			newWords.add(word);
		}
		return newWords;
	}

	final LineRenderer createRenderer(LyricLineViews views, int slots) {
		return new LineRenderer(this, views, slots);		
	}

}
