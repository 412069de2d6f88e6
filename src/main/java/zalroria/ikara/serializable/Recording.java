package zalroria.ikara.serializable;

import java.io.Serializable;
import java.util.Date;

/**
 * A take: the local vocal file, its song, effects and its online state.
 */
public class Recording implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	// row id in the recordings table
	public Long _id;
	public String recordingId;
	public Song song;
	public Long songId;
	public String selectedLyric;
	public String vocalUrl;
	public String onlineVocalUrl;
	public String onlineRecordingUrl;
	public String onlineMp3Recording;
	public String ownerId;
	public String yourName;
	public String message;
	public Date recordingTime;
	public int delay;
	public int bitRate;
	public int noChannels;
	public int playWithMusic;
	// 0 wav, 1 compressing, 2 mp3, 3 uploading, 4 uploaded
	public int status;
	public Long statusOfProcessing;
	public Effects effects;
	public Long totalRating;
	public Long ratingCount;
	public Integer yourRating;
	public Long noLike;
	public Long noComment;
	public boolean isLiking;
	public boolean isPlaying;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// Takes are the same take when their online ids match
	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof Recording && recordingId != null
				&& recordingId.equals(((Recording) o).recordingId));
	}

	@Override
	public int hashCode() {
		return recordingId == null ? 0 : recordingId.hashCode();
	}
}
