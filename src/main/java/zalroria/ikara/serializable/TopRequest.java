package zalroria.ikara.serializable;

import java.util.Map;

/**
 * Body of /v4.TopSongs, paged by properties.
 */
public class TopRequest {
	public String userId;
	public Map<String, String> properties;
}
