package zalroria.ikara;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Line;
import zalroria.ikara.serializable.Lyrics;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class LyricsRenderingTest {
	private LinearLayout display;
	private LyricsPager pager;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		display = new LinearLayout(activity);
		pager = new LyricsPager(activity, display);
		LyricsPager.setLabels("Ready", "Instrumental");
		pager.setLyricsInfo(3, "#ff0000aa", "#ffaa0000", "#ff00aa00");
		// a man's line, a long gap, then a woman's line followed closely by a duet
		Lyrics lyrics = AppUtils.fromJson(Lyrics.class, "{lines:["
				+ "{sex:'m',words:[{text:'Hello ',startTime:1.0},{text:'world',startTime:1.5}]},"
				+ "{sex:'f',words:[{text:'Far ',startTime:10.0},{text:'away',startTime:10.5}]},"
				+ "{sex:'b',words:[{text:'Both ',startTime:11.0},{text:'of us',startTime:11.5}]}]}");
		pager.setLines(AppUtils.toLines(AppUtils.convertLyrics(lyrics)));
	}

	/** What each line view shows, as text:colour:highlighted width. */
	private List<String> at(float seconds) {
		pager.setTime(seconds);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < display.getChildCount(); i++) {
			TextView lower = (TextView) display.getChildAt(i).findViewById(R.id.lowerLayer);
			TextView upper = (TextView) display.getChildAt(i).findViewById(R.id.higherLayer);
			shown.add(lower.getText() + ":" + Integer.toHexString(lower.getCurrentTextColor()) + ":" + upper.getMinWidth());
		}
		return shown;
	}

	@Test
	public void linesShowAsSegments() {
		// within the lead time a line waits whole, in its singer's colour from the settings
		assertEquals("[Hello world:ff0000aa:0, :ffbebebe:0, :ffbebebe:0]", at(0).toString());
		// once sung, the highlight grows word by word
		at(1.1f);
		int first = Integer.parseInt(at(1.5f).get(0).split(":")[2]);
		int second = Integer.parseInt(at(2.0f).get(0).split(":")[2]);
		assertTrue(first + " " + second, 0 < first && first < second);
		// a long pause shows the instrumental line alone
		assertEquals("[Instrumental:ff065bc4:0, :ffbebebe:0, :ffbebebe:0]", at(4.0f).toString());
		// then a countdown above the coming lines; a line close after another waits too
		assertEquals("[(Ready... 5):ff065bc4:0, Far away:ffaa0000:0, Both of us:ff00aa00:0]",
				at(6.0f).toString());
		assertEquals("(Ready... 4):ff065bc4:0", at(6.5f).get(0));
		// a sung line leaves its slot
		at(10.4f);
		assertEquals("[:ff065bc4:0, :ffaa0000:0, Both of us:ff00aa00:0]", at(11.0f).toString());
	}

	@Test
	public void lineWithLateFirstWordAndOpenLastWordIsSung() {
		pager.setLines(AppUtils.toLines("[{start:1,end:4,renderOptions:{gender:'male'},"
				+ "line:[{text:'Late ',start:0.5,end:1},{text:'end',start:1}]}]"));
		// shown from the line's start, before its first word
		assertTrue(at(1.0f).get(0).startsWith("Late end:ff0000aa:"));
		// the last word's highlight grows up to the line's end
		int first = Integer.parseInt(at(2.1f).get(0).split(":")[2]);
		int second = Integer.parseInt(at(2.6f).get(0).split(":")[2]);
		assertTrue(first + " " + second, first < second);
	}
}
