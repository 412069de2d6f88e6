/*
 * Holds a slot until the next line starts, showing Math.round(left+1) on each update, so 2.3
 * seconds left shows 3; no segment follows it.
 */
package zalroria.ikara;

public final class CountdownSegment extends Segment{

	public CountdownSegment(LyricLineView view, float startTime, float duration) {
		super();
		this.view = view;
		this.startTime = startTime;
		this.endTime = startTime + duration;
		this.view.colorState = 1;
		this.view.showCountdown(Math.round(duration+1));
	}

	@Override
	public final boolean update(float time) {
		float left = endTime - time;
		this.view.showCountdown(Math.round(left+1));
		return true;
	}
	
	@Override
	public final Segment next(float time) {
		return null;
	}

}
