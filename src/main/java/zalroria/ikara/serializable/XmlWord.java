package zalroria.ikara.serializable;

/**
 * A word of a timed lyric, start time in seconds from the song start.
 */
public class XmlWord {
	public String text;
	private Float startTime;

	public Float getStartTime() {
		return startTime;
	}

	public void setStartTime(Float startTime) {
		this.startTime = startTime;
	}
}
