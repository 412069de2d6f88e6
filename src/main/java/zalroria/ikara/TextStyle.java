package zalroria.ikara;

/**
 * Style of a line or word; gender goes to showLine.
 */
public final class TextStyle {
	public String gender;
}
