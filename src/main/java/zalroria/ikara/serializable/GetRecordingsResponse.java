package zalroria.ikara.serializable;

import java.util.ArrayList;
import java.util.Map;

/**
 * A page of takes; properties go back with the request for the next page.
 */
public class GetRecordingsResponse {
	public ArrayList<Recording> recordings;
	public Map<String, String> properties;
}
