package zalroria.ikara.serializable;

import java.util.ArrayList;

/**
 * Timed lyric as stored in a type 1 Lyric's content.
 */
public class Lyrics {
	public ArrayList<XmlLine> lines;
}
