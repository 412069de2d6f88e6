package zalroria.ikara.serializable;

/**
 * Answer of /v4.GetLyric: the lyric's content.
 */
public class GetLyricResponse {
	public String content;
}
