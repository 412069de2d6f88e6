package zalroria.ikara.common;

import java.io.IOException;

/**
 * Holds a hidden string; the text is handed back as it is, nothing is decoded.
 */
public final class TextCodec {

	public static byte[] decode(String text) throws IOException {
		return text.getBytes("UTF-8");
	}
}
