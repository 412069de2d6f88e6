package zalroria.ikara.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.serializable.XmlWord;

/**
 * Lyrics text of the sync page with the word to sync next marked. Times are in seconds. When the
 * last word has been passed no word is marked, and syncing does nothing.
 */
public final class LyricsShowView extends TextView {
	private String text;
	private Lyrics lyrics;
	/**
	 * Start of each word in text, by line and word.
	 */
	private int[][] offsets;
	private int currentLine = 0;
	private int currentWord = 0;

	public LyricsShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// scrolls by itself, so the marked word can be brought into view
		setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * The words are looked up in the text in order, so the text must hold them as the lyrics do.
	 */
	public void setLyrics(String text, Lyrics lyrics) {
		this.text = text;
		this.lyrics = lyrics;
		offsets = new int[lyrics.lines.size()][];
		int position = 0;
		for (int i = 0; i < lyrics.lines.size(); i++) {
			offsets[i] = new int[lyrics.lines.get(i).words.size()];
			for (int j = 0; j < offsets[i].length; j++) {
				String word = lyrics.lines.get(i).words.get(j).text.trim();
				int found = text.indexOf(word, position);
				if (found >= 0) {
					position = found + word.length();
				}
				offsets[i][j] = found;
			}
		}
		showCurrentWord();
	}

	public void setCurrentLine(int line) {
		currentLine = line;
		showCurrentWord();
	}

	public void setCurrentWord(int word) {
		currentWord = word;
		showCurrentWord();
	}

	/**
	 * Stamps the marked word with the time and marks the next one.
	 */
	public void syncWord(float time) {
		XmlWord word = getCurrentWord();
		if (word != null) {
			word.setStartTime(time);
			nextWord();
		}
	}

	/**
	 * Marks the next word, going on to the next line that has words after the last word of a line.
	 */
	public void nextWord() {
		if (getCurrentWord() == null) {
			return;
		}
		currentWord++;
		while (currentWord >= lyrics.lines.get(currentLine).words.size()
				&& currentLine + 1 < lyrics.lines.size()) {
			currentLine++;
			currentWord = 0;
		}
		showCurrentWord();
	}

	/**
	 * Marks the first word of the previous line (of the first line when on it) and returns its
	 * time, or the given time when that word is not synced yet.
	 */
	public float previousLine(float time) {
		if (currentLine > 0) {
			currentLine--;
		}
		currentWord = 0;
		showCurrentWord();
		XmlWord word = getCurrentWord();
		if (word != null && word.getStartTime() != null) {
			return word.getStartTime();
		}
		return time;
	}

	/**
	 * Marks the first word of the next line and returns its time. Returns null, and stays, when
	 * there is no next line; also null when that word is not synced yet.
	 */
	public Float nextLine() {
		if (lyrics == null || currentLine + 1 >= lyrics.lines.size()) {
			return null;
		}
		currentLine++;
		currentWord = 0;
		showCurrentWord();
		XmlWord word = getCurrentWord();
		return word != null ? word.getStartTime() : null;
	}

	/**
	 * After a seek, marks the first word not synced yet or starting at or after the time, so the
	 * words before keep their times.
	 */
	public void updateTime(float time) {
		if (lyrics == null) {
			return;
		}
		for (int i = 0; i < lyrics.lines.size(); i++) {
			for (int j = 0; j < lyrics.lines.get(i).words.size(); j++) {
				Float start = lyrics.lines.get(i).words.get(j).getStartTime();
				if (start == null || start >= time) {
					currentLine = i;
					currentWord = j;
					showCurrentWord();
					return;
				}
			}
		}
		// every word is synced before the time: nothing left to mark
		currentLine = lyrics.lines.size() - 1;
		currentWord = lyrics.lines.get(currentLine).words.size();
		showCurrentWord();
	}

	public Float getWordTime(int line, int word) {
		return lyrics.lines.get(line).words.get(word).getStartTime();
	}

	/**
	 * null when there are no lyrics or the last word has been passed.
	 */
	private XmlWord getCurrentWord() {
		if (lyrics == null || currentLine >= lyrics.lines.size()
				|| currentWord >= lyrics.lines.get(currentLine).words.size()) {
			return null;
		}
		return lyrics.lines.get(currentLine).words.get(currentWord);
	}

	private void showCurrentWord() {
		if (text == null) {
			return;
		}
		XmlWord word = getCurrentWord();
		if (word == null || offsets[currentLine][currentWord] < 0) {
			setText(text);
			return;
		}
		int start = offsets[currentLine][currentWord];
		int end = start + word.text.trim().length();
		SpannableString marked = new SpannableString(text);
		marked.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		marked.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(marked);
		bringPointIntoView(start);
	}
}
