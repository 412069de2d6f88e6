package zalroria.ikara.serializable;

/**
 * Body of /v4.AddLyric: a new lyric for a song.
 */
public class AddLyricRequest {
	public String userId;
	public Long songId;
	public Long type;
	public String parentLyric;
	public String lyricContent;
}
