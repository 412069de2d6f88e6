/*
 * Base for slot segments: update draws at a time, and next gives the successor once endTime has
 * passed.
 */
package zalroria.ikara;

import zalroria.ikara.serializable.Line;

public class Segment {
	
	protected float time, startTime, endTime;
	protected Line line;
	protected LyricLineView view;

	public boolean update(float time) {
		return true;
	}

	public Segment next(float time) {
		return null;
	}
}
