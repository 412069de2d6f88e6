package backend;

/*
 * Part of the backend stand-in (BackendServer): undoes the aws-chunked body the AWS SDK sends over
 * plain http ("hexsize;chunk-signature=..." CRLF, data, CRLF, ending with a 0-size chunk).
 */

import java.io.ByteArrayOutputStream;

final class AwsChunked {

	static byte[] decode(byte[] body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int position = 0;
		while (true) {
			int lineEnd = Multipart.indexOf(body, "\r\n".getBytes("ISO-8859-1"), position);
			String line = new String(body, position, lineEnd - position, "ISO-8859-1");
			int semicolon = line.indexOf(';');
			int size = Integer.parseInt((semicolon < 0 ? line : line.substring(0, semicolon)).trim(), 16);
			if (size == 0) {
				return out.toByteArray();
			}
			out.write(body, lineEnd + 2, size);
			position = lineEnd + 2 + size + 2;
		}
	}
}
