package zalroria.ikara.serializable;

import java.util.Map;

/**
 * Body of /v4.SearchSongs, paged by properties.
 */
public class SearchRequest {
	public String userId;
	public String query;
	public Map<String, String> properties;
}
