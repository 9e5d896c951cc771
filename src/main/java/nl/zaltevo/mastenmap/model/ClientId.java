/*
 * Serializable pair of client id and token strings; Gson fills the public snake_case fields from
 * JSON keys of the same name through ClientIdWrapper.
 */
package nl.zaltevo.mastenmap.model;

import java.io.Serializable;

public class ClientId implements Serializable {
	private static final long serialVersionUID = -7495897652017488881L;

	public String client_id;
	public String client_token;

	public String getClientId() {
		return client_id;
	}

	public void setClientId(String t) {
		client_id = t;
	}

	public String getClientToken() {
		return client_token;
	}

	public void setClientToken(String t) {
		client_token = t;
	}
}
