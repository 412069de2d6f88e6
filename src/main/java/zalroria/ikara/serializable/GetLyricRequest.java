package zalroria.ikara.serializable;

/**
 * Body of /v4.GetLyric.
 */
public class GetLyricRequest {
	public String userId;
	public String lyricKey;
}
