package zalroria.ikara.serializable;

/**
 * Answer of /v4.GetLastestVersion: the newest app version and where its apk is.
 */
public class GetLastestVersionResponse {
	public String version;
	public Integer versionCode;
	public String url;
}
