package zalroria.ikara.common;

/**
 * Hands the bytes sent so far to the upload task.
 */
public final class UploadProgressListener {

	private final ServerUploadTask task;

	public UploadProgressListener(ServerUploadTask task) {
		this.task = task;
	}

	public final void transferred(long bytes) {
		task.reportProgress(bytes);
	}
}
