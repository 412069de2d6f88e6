package zalroria.ikara;

import java.io.Serializable;

/**
 * What a share of a take posts: text, link, the singer's message and a title.
 */
public class ShareContent implements Serializable {
	private static final long serialVersionUID = 1L;
	public String text;
	public String url;
	public String message;
	public String title;
}
