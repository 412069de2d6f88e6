/*
 * Names the take to delete by its online id, with the requesting user's id.
 */
package zalroria.ikara.serializable;

/**
 * Body of /v4.DeleteRecording.
 */
public class DeleteRecordingRequest {
	public String userId;
	public String recordingId;
}
