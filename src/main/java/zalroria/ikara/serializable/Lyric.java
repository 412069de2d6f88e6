package zalroria.ikara.serializable;

import java.io.Serializable;
import java.util.Date;

/**
 * One lyric of a song; type 1 is timed (Lyrics JSON in content), other types plain text.
 */
public class Lyric implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key;
	public String url;
	public String content;
	public String ownerId;
	public Long privatedId;
	public Long type;
	public Long totalRating;
	public Long ratingCount;
	// null until this user rates it
	public Integer yourRating;
	public Long openningNo;
	public Date date;
}
