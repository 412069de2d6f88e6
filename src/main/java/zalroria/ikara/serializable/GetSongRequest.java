package zalroria.ikara.serializable;

/**
 * Body of /v4.GetSong.
 */
public class GetSongRequest {
	public String userId;
	public Long songId;
}
