package nl.zaltevo.mastenmap;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import nl.zaltevo.mastenmap.communication.HttpRequestService;
import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.Client;
import nl.zaltevo.mastenmap.model.ClientId;
import nl.zaltevo.mastenmap.model.DataWrappers;

/**
 * Signs the app in at the gallery server. The client registration and one token per scope are
 * kept as serialized files in the app's private storage.
 */
public class ServiceProvider {
	private static final String SERVER = "https://testmobilebs.gallery-host.example/api/";
	private static final int TIMEOUT = 10000;
	private static final String CLIENT_ID_FILE = "client_id";

	private final Context mContext;
	private final String mScope;
	private ClientId mClientId;
	private Client mClient;

	public ServiceProvider(Context context, String scope) {
		mContext = context;
		mScope = scope;
		mClientId = (ClientId) read(CLIENT_ID_FILE);
		mClient = (Client) read(clientFile(scope));
	}

	/**
	 * The access token of this scope; registers and fetches one when there is none. Null when the
	 * server refuses.
	 */
	public String getAccessToken() {
		if (mClient == null) {
			fetchToken();
		}
		return mClient == null ? null : mClient.getAccessToken();
	}

	public HttpRequestService getService() {
		return new HttpRequestService(getAccessToken());
	}

	/**
	 * Trades the refresh token for a new token, or fetches a new one when that is refused.
	 */
	public void performRefreshToken() {
		Client client = null;
		if (mClient != null) {
			client = requestClient("token", null, "refresh_token", mClient.getRefreshToken());
		}
		if (client != null) {
			keep(client);
		} else {
			fetchToken();
		}
	}

	/**
	 * Sends a moderator code; returns the scope granted, or null when it is refused.
	 */
	public String performAuthorization(String code) {
		Client client = requestClient("authorize", getAccessToken(), "code", code);
		if (client == null) {
			return null;
		}
		write(clientFile(client.getScope()), client);
		return client.getScope();
	}

	private void fetchToken() {
		if (mClientId == null) {
			DataWrappers.ClientIdWrapper wrapper = request("client", null, DataWrappers.ClientIdWrapper.class);
			if (wrapper == null || wrapper.result == null) {
				return;
			}
			mClientId = wrapper.result;
			write(CLIENT_ID_FILE, mClientId);
		}
		Client client = requestClient("token", null, "client_id", mClientId.getClientId(),
				"client_token", mClientId.getClientToken(), "scope", mScope);
		if (client != null) {
			keep(client);
		}
	}

	private void keep(Client client) {
		mClient = client;
		write(clientFile(mScope), client);
	}

	private Client requestClient(String path, String token, String... form) {
		DataWrappers.ClientWrapper wrapper = request(path, token, DataWrappers.ClientWrapper.class, form);
		return wrapper == null ? null : wrapper.result;
	}

	/**
	 * POSTs the form (name, value, ...) to the sign-in server; null on any refusal or failure.
	 */
	private <V> V request(String path, String token, Class<V> target, String... form) {
		try {
			HttpRequest request = HttpRequest.post(SERVER + path).connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
			if (token != null) {
				request.authorization("Bearer " + token);
			}
			Map<String, String> values = new HashMap<String, String>();
			for (int i = 0; i + 1 < form.length; i += 2) {
				values.put(form[i], form[i + 1]);
			}
			request.form(values);
			if (!request.ok()) {
				Log.e("sign-in " + path + " refused: " + request.code());
				return null;
			}
			return DataWrappers.fromJson(request.body(), target);
		} catch (HttpRequest.HttpRequestException e) {
			Log.e("sign-in " + path + " failed: " + e.getMessage());
		} catch (IOException e) {
			Log.e("sign-in " + path + " answer unreadable: " + e.getMessage());
		}
		return null;
	}

	private static String clientFile(String scope) {
		return "client_" + scope;
	}

	private Object read(String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(mContext.openFileInput(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void write(String file, Serializable value) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(mContext.openFileOutput(file, Context.MODE_PRIVATE));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("could not keep " + file + ": " + e.getMessage());
		}
	}
}
