package zalroria.ikara.serializable;

/**
 * Answer of /v4.UploadRecording: the online id and page of the take.
 */
public class UploadRecordingResponse {
	public String recordingId;
	public String onlineRecordingUrl;
}
