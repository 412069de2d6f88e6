package zalroria.ikara.serializable;

/**
 * Body of /v4.GetRecording.
 */
public class GetRecordingRequest {
	public String userId;
	public String recordingId;
}
