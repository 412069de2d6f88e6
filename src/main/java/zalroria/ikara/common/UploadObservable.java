package zalroria.ikara.common;

import java.util.Observable;

/**
 * Observable whose changed flag the upload task can set before it notifies the observers.
 */
public class UploadObservable extends Observable {

	public void markChanged() {
		setChanged();
	}
}
