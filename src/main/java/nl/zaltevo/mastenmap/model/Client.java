/*
 * Serializable holder of token fields; Gson fills them by matching JSON keys to the snake_case
 * field names, as when ClientWrapper.result is parsed through DataWrappers.fromJson.
 */
package nl.zaltevo.mastenmap.model;

import java.io.Serializable;

public class Client implements Serializable {
	private static final long serialVersionUID = -7495897652017488999L;

	protected String access_token;
	protected String expires_in;
	protected String token_type;
	protected String scope;
	protected String refresh_token;

	public String getAccessToken() {
		return access_token;
	}

	public void setAccessToken(String t) {
		access_token = t;
	}

	public String getScope() {
		return scope;
	}

	public String getRefreshToken() {
		return refresh_token;
	}

	public void setRefreshToken(String t) {
		refresh_token = t;
	}
}
