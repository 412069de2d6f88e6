package zalroria.ikara.common;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

/**
 * Encodes the "parameters" form field of the /v4 calls: Base64 of the UTF-8 JSON.
 */
public final class ParameterEncoder {

	public static String encode(String json) throws UnsupportedEncodingException {
		return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
