package zalroria.ikara.serializable;

/**
 * Answer of /v4.GetRecording.
 */
public class GetRecordingResponse {
	public Recording recording;
}
