/*
 * Wraps HttpRequest calls to the image gallery API with shared setup: every request passed through
 * execute gets timeouts, a bearer token header and, for POST, PUT and DELETE, a JSON content type.
 * The public calls turn the JSON body into DataWrappers objects and rethrow the library's
 * unchecked HttpRequestException as its IOException cause, so callers deal with one checked
 * exception. A connectivity check is offered alongside.
 */
package nl.zaltevo.mastenmap.communication;

import android.content.Context;
import android.net.ConnectivityManager;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import nl.zaltevo.mastenmap.model.DataWrappers;
import nl.zaltevo.mastenmap.model.GridImageItem;

public class HttpRequestService {
	/**
	 * Ten seconds in milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 10000;
	private final String accessToken;

	public HttpRequestService(String access_token) {
		this.accessToken = access_token;

	}

	protected HttpRequest execute(HttpRequest request) throws IOException {
		// Checking ok() sends the request, so configure must set every header first; only status
		// 200 passes, and any other code, 201 or 204 included, becomes an IOException.
		if (!configure(request).ok())
			throw new IOException("Unexpected response code: " + request.code());

		return request;
	}

	private HttpRequest configure(HttpRequest request) {

		request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);

		if (isPostOrPut(request))
			request.contentType("application/json");

		if (isDelete(request))
			request.contentType("application/json");

		return addCredentialsTo(request);
	}

	private boolean isPostOrPut(HttpRequest request) {
		return request.getConnection().getRequestMethod().equals("POST")
				|| request.getConnection().getRequestMethod().equals("PUT");
	}

	private boolean isDelete(HttpRequest request) {
		return request.getConnection().getRequestMethod().equals("DELETE");
	}

	private HttpRequest addCredentialsTo(HttpRequest request) {
		// The token given to the constructor is sent as is on every request made through execute.
		request.authorization("Bearer " + accessToken);
		return request;
	}

	private String request(String urlRequest) throws IOException {
		HttpRequest request = execute(HttpRequest.get(urlRequest));
		return request.body();
	}

	public List<GridImageItem> getGalleryList() throws IOException {
		try {

			String rawJsonStringStream = request("https://testmobilebs.gallery-host.example/api/images/1");
			DataWrappers.ImageListWrapper response = DataWrappers.fromJson(
					rawJsonStringStream, DataWrappers.ImageListWrapper.class);

			// A missing body or result field yields an empty list rather than null.
			return response == null || response.result == null ? Collections.<GridImageItem> emptyList()
					: response.result;

		} catch (HttpRequest.HttpRequestException e) {
			throw e.getCause();
		}
	}

	public DataWrappers.ServerUploadResponseWrapper deleteImage(String imagename)
			throws IOException {
		try {

			HttpRequest request = execute(HttpRequest
					.delete("https://testmobilebs.gallery-host.example/api/image/"
							+ imagename));

			String rawJsonStringStream = request.body();
			DataWrappers.ServerUploadResponseWrapper response = DataWrappers.fromJson(
					rawJsonStringStream, DataWrappers.ServerUploadResponseWrapper.class);

			// Returns null when the body or its result field is missing, so callers must check the
			// return value.
			return response == null || response.result == null ? null
					: response;

		} catch (HttpRequest.HttpRequestException e) {
			throw e.getCause();
		}
	}

	public boolean isOnline(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network getActiveNetworkInfo returns null, which counts as offline.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
}
