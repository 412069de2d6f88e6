package zalroria.ikara.serializable;

import java.util.ArrayList;

/**
 * A line of a timed lyric; sex is "m", "f" or "b" (both).
 */
public class XmlLine {
	public String sex;
	public ArrayList<XmlWord> words;
}
