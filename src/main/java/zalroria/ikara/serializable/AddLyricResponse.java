package zalroria.ikara.serializable;

/**
 * Answer of /v4.AddLyric: the stored lyric with its key.
 */
public class AddLyricResponse {
	public Lyric lyric;
}
