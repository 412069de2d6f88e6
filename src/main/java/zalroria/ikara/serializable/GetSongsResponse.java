package zalroria.ikara.serializable;

import java.util.ArrayList;
import java.util.Map;

/**
 * A page of songs; properties go back with the request for the next page.
 */
public class GetSongsResponse {
	public ArrayList<Song> songs;
	public Map<String, String> properties;
}
