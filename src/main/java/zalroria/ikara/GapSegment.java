/*
 * Marks a pause in its slot with gap text and colour state 2 until its end time; updates draw
 * nothing and no segment follows it.
 */
package zalroria.ikara;

public final class GapSegment extends Segment {
	public GapSegment(LyricLineView view, float startTime, float endTime) {
		super();
		this.view = view;
		this.startTime = startTime;
		this.endTime = endTime;
		this.view.colorState = 2;
		this.view.showGapText();
	}

	@Override
	public final boolean update(float time) {			
		return true;
	}

	@Override
	public final Segment next(float time) {
		return null;
	}

}
