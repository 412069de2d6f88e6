package zalroria.ikara.serializable;

import java.util.Map;

/**
 * Body of /v4.TopRecordings; type is the time period.
 */
public class TopRecordingsRequest {
	public String userId;
	public int type;
	public Map<String, String> properties;
}
