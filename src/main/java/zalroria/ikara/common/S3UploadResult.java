/*
 * Carries the S3 upload outcome; a null errorMessage means success.
 */
package zalroria.ikara.common;

final class S3UploadResult {

	String errorMessage;
	final RecordingUploader owner;

	S3UploadResult(RecordingUploader uploader) {
		owner = uploader;
		this.errorMessage = null;
	}
}
