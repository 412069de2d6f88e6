package zalroria.ikara.serializable;

/**
 * Body of /v4.GetRecordingConfigure: the device model.
 */
public class GetRecordingConfigureRequest {
	public String userId;
	public String model;
}
