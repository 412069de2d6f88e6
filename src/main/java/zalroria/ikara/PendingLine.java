/*
 * Shows a whole line's text in colour state 0 until the line starts, then hands over to a
 * LineProgress created at that moment.
 */
package zalroria.ikara;

import zalroria.ikara.serializable.Line;

public final class PendingLine extends Segment {
	public PendingLine(LyricLineView view, float time, Line line) {
		super();
		this.view = view;
		this.line = line;
		this.time = time;
		endTime = line.start;
		String text = "";
		for(int i=0;i<line.line.size();i++){
			text += line.line.get(i).text;
		}
		this.view.colorState = 0;
		this.view.showLine(text, line.renderOptions.gender);
	}

	@Override
	public final boolean update(float time) {
		return true;
	}

	@Override
	public final Segment next(float time) {
		return new LineProgress(view,time, line);
	}

}
