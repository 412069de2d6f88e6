package zalroria.ikara.serializable;

import java.util.ArrayList;

import zalroria.ikara.TextStyle;

/**
 * A line as the player shows it: start and end in seconds, words timed from the line start.
 */
public class Line {
	public Float start;
	public Float end;
	public ArrayList<Word> line;
	public TextStyle renderOptions;
}
