package zalroria.ikara.serializable;

/**
 * Answer of /v4.GetSong.
 */
public class GetSongResponse {
	public Song song;
}
