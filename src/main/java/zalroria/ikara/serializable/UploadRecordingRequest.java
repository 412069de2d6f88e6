/*
 * Carries the user id, name, message and recording sent on upload.
 */
package zalroria.ikara.serializable;

/**
 * Body of /v4.UploadRecording.
 */
public class UploadRecordingRequest {
	public String userId;
	public String yourName;
	public String message;
	public Recording recording;
}
