package zalroria.ikara;

/**
 * Style of a line or word; font goes to showLine.
 */
public final class TextStyle {
	public String font;
}
