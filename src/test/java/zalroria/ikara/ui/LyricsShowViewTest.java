/*
 * Tests LyricsShowView on its own with a three-line lyric parsed from TEXT, whose words are a, b,
 * c, d, e. marked reads back the word under the first BackgroundColorSpan, and times lists every
 * word's start time in order. The tests call the cursor, sync and seek methods directly, then
 * compare the marked word and the times.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.serializable.XmlLine;
import zalroria.ikara.serializable.XmlWord;

@RunWith(IkaraTestRunner.class)
public class LyricsShowViewTest {
	private static final String TEXT = "a b\nc\nd e";
	private Lyrics lyrics;
	private LyricsShowView view;

	@Before
	public void setUp() {
		lyrics = AppUtils.parseLyrics(TEXT);
		view = new LyricsShowView(RuntimeEnvironment.getApplication(), null);
		view.setLyrics(TEXT, lyrics);
	}

	/** The word the sync page marks, "" when none. */
	private String marked() {
		CharSequence text = view.getText();
		if (!(text instanceof Spanned)) {
			return "";
		}
		// Only the first background span counts; no span, or text without spans, reads as "".
		BackgroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class);
		return spans.length == 0 ? "" : text.subSequence(((Spanned) text).getSpanStart(spans[0]),
				((Spanned) text).getSpanEnd(spans[0])).toString();
	}

	private String times() {
		StringBuilder out = new StringBuilder();
		for (XmlLine line : lyrics.lines) {
			for (XmlWord word : line.words) {
				out.append(word.getStartTime()).append(' ');
			}
		}
		return out.toString().trim();
	}

	@Test
	public void cursorMovesOnAndStopsAtBothEnds() {
		assertEquals("a", marked());
		// first line, not synced: the player stays at the given time
		assertEquals(7f, view.previousLine(7f), 0f);
		view.syncWord(1f);
		view.nextWord();
		assertEquals("c", marked());
		view.syncWord(2f);
		view.syncWord(3f);
		// From the last line, nextLine returns null and the mark stays on e.
		assertNull(view.nextLine());
		assertEquals("e", marked());
		view.syncWord(4f);
		// Stamping the last word leaves nothing marked, and later syncWord and nextWord calls
		// change no times: "1.0 null 2.0 3.0 4.0".
		assertEquals("", marked());
		view.syncWord(5f);
		view.nextWord();
		assertEquals("1.0 null 2.0 3.0 4.0", times());
		// previousLine returns the start of line "c", 2.0 s, and moves the mark there; nextLine
		// then returns d's 3.0 s.
		assertEquals(2f, view.previousLine(9f), 0f);
		assertEquals("c", marked());
		assertEquals(3f, view.nextLine(), 0f);
	}

	@Test
	public void seekMarksTheFirstWordNotSyncedBeforeTheTime() {
		lyrics.lines.get(0).words.get(0).setStartTime(1f);
		lyrics.lines.get(0).words.get(1).setStartTime(2f);
		lyrics.lines.get(2).words.get(0).setStartTime(4f);
		// updateTime marks the first word that has no time or starts after the given time. At 1.5
		// s that is b (2.0), at 0 it is a, and at 3 s it is the untimed c.
		view.updateTime(1.5f);
		assertEquals("b", marked());
		view.updateTime(0f);
		assertEquals("a", marked());
		view.updateTime(3f);
		assertEquals("c", marked());
		lyrics.lines.get(1).words.get(0).setStartTime(3f);
		lyrics.lines.get(2).words.get(1).setStartTime(5f);
		// Once every word is timed at or before 9 s, nothing is marked, and syncWord(9) stamps
		// nothing.
		view.updateTime(9f);
		assertEquals("", marked());
		view.syncWord(9f);
		assertEquals("1.0 2.0 3.0 4.0 5.0", times());
	}
}
