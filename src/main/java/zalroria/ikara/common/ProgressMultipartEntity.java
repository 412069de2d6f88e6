/*
 * Multipart upload body that wraps the output stream to pass a running byte count to
 * UploadProgressListener, which hands it to the upload task.
 */
package zalroria.ikara.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that reports the bytes written so far while it is sent.
 */
public final class ProgressMultipartEntity extends MultipartEntity {

	private final UploadProgressListener listener;

	public ProgressMultipartEntity(HttpMultipartMode mode, UploadProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {

			// Both writes are overridden because FilterOutputStream's array write otherwise goes
			// byte by byte through write(int); the count restarts at zero on each writeTo.
			long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
