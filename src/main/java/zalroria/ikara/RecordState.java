/*
 * States kept in Recorder's static state during setup, recording and stopping.
 */
package zalroria.ikara;

public enum RecordState {
	INITIALIZING, READY, RECORDING, ERROR, STOPPED, PAUSED;
}
