/*
 * Holds the server upload error message, null until a failure.
 */
package zalroria.ikara.common;

final class ServerUploadResult {

	ServerUploadTask owner;
	String errorMessage;
	
	ServerUploadResult(ServerUploadTask task) {
		owner = task;
		this.errorMessage = null;
	}
}
