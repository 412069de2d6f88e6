package backend;

/*
 * Part of the backend stand-in (BackendServer): finds a named part in a multipart/form-data body.
 */

import java.util.Arrays;

final class Multipart {

	static final class Part {
		String fileName;
		byte[] data;
	}

	// The part whose Content-Disposition has name="name", or null
	static Part find(byte[] body, String boundary, String name) throws Exception {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
			if (headersEnd < 0) {
				return null;
			}
			int next = indexOf(body, ("\r\n--" + boundary).getBytes("ISO-8859-1"), headersEnd);
			if (next < 0) {
				return null;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
			if (headers.contains("name=\"" + name + "\"")) {
				Part part = new Part();
				int fileName = headers.indexOf("filename=\"");
				if (fileName >= 0) {
					part.fileName = headers.substring(fileName + 10, headers.indexOf('"', fileName + 10));
				}
				part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
				return part;
			}
			start = next + 2;
		}
		return null;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
