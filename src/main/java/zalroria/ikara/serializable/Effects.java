/*
 * Mix settings of a take; AppUtils.saveRecording stores them as JSON in the effects column.
 */
package zalroria.ikara.serializable;

import java.io.Serializable;

/**
 * Mix settings of a take, 0-100.
 */
public class Effects implements Serializable {
	private static final long serialVersionUID = 1L;
	public int musicVolume;
	public int vocalVolume;
	public int echo;
	public int treble;
}
