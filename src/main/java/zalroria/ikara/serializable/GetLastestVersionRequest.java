/*
 * Asks for the newest app version on the given platform, with the user's id.
 */
package zalroria.ikara.serializable;

/**
 * Body of /v4.GetLastestVersion.
 */
public class GetLastestVersionRequest {
	public String userId;
	public String platform;
}
