package zalroria.ikara.serializable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song of the catalogue, with its lyrics and local download state.
 */
public class Song implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long _id;
	public String songName;
	public String singerName;
	public String songUrl;
	public String localSongUrl;
	public String approvedLyric;
	public ArrayList<Lyric> lyrics;
	public Lyric selectedLyric;
	public int numberOfLyrics;
	public int viewCounter;
	// 0 online, 1 favorite, 2 downloading (counter %), 3 downloaded
	public int status;
	public int counter;

	// Songs are the same song when their ids match
	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof Song && _id != null && _id.equals(((Song) o)._id));
	}

	@Override
	public int hashCode() {
		return _id == null ? 0 : _id.hashCode();
	}
}
