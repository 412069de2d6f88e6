/*
 * Request body pairing a user id with the recording to update.
 */
package zalroria.ikara.serializable;

/**
 * Body of /v4.UpdateRecording.
 */
public class UpdateRecordingRequest {
	public String userId;
	public Recording recording;
}
