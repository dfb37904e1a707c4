package ren.rrzp.domain;

/**
 * Version information from the "updateinfo" object. fastjson fills it through the no-arg constructor and setters.
 */
public class UpdateInfo {
	private String version;
	private String url;

	public UpdateInfo() {
		super();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
