package zalroria.ikara.serializable;

import java.util.Map;

/**
 * Body of /v4.GetRecordings: takes of one owner, paged by properties.
 */
public class GetRecordingsRequest {
	public String userId;
	public String ownerId;
	public Map<String, String> properties;
}
