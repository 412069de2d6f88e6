package zalroria.ikara.serializable;

import zalroria.ikara.TextStyle;

/**
 * A word of a Line; start and end are seconds from its line's start.
 */
public class Word {
	public Float start;
	public Float end;
	public String text;
	public TextStyle renderOptions;
}
