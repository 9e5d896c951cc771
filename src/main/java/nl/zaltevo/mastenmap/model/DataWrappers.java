package nl.zaltevo.mastenmap.model;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.List;


public class DataWrappers {
	/**
	 * Turns Gson's unchecked JsonParseException into an IOException, so callers handle one checked
	 * type. The original is kept as the cause.
	 */
	private static class JsonException extends IOException {
		private static final long serialVersionUID = 3774706606129390273L;

		protected JsonException(final JsonParseException cause) {
			super(cause.getMessage());
			initCause(cause);
		}
	}

	/**
	 * Dates are read and written as year-month-day-hour.minute.second, with dashes and dots as in
	 * the pattern.
	 */
	protected static final Gson GSON = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd-HH.mm.ss").create();
   
	/**
	 * Create instance of given target type from the json string
	 * 
	 * @param rawJsonStringStream the json text
	 * @param target the type to create
	 * @param <V> the target type
	 * @return instance
	 * @throws IOException when the json can't be parsed
	 */
	public static <V> V fromJson(final String rawJsonStringStream, final Class<V> target)
			throws IOException {
		try {
			// Gson returns null for null input, so callers can receive null.
			return GSON.fromJson(rawJsonStringStream, target);
		} catch (JsonParseException e) {
			throw new JsonException(e);
		}
	}

	
	/**
	 * Create instance of given target type from the json request
	 * 
	 * @param request the request to read the json from
	 * @param target the type to create
	 * @param <V> the target type
	 * @return instance
	 * @throws IOException when the json can't be parsed
	 */
	protected static <V> V fromJson(final HttpRequest request,
			final Class<V> target) throws IOException {

		// The reader is obtained before try, so finally only closes a reader that exists. Close
		// errors are swallowed so they cannot replace the parse result or exception.
		final Reader reader = request.bufferedReader();
		try {
			return GSON.fromJson(reader, target);
		} catch (JsonParseException e) {
			throw new JsonException(e);
		} finally {
			try {
				reader.close();
			} catch (IOException ignored) {
				// Ignored
			}
		}
	}

	/**
	 * The wrappers mirror a JSON envelope whose payload sits under "result".
	 */
	public static class ImageListWrapper implements Serializable {
		private static final long serialVersionUID = -9173625533475831356L;
		public List<GridImageItem> result;
	}

	public static class ClientWrapper {
		public Client result;
	}

	public static class ClientIdWrapper {
		public ClientId result;
	}
	
	public static class ServerUploadResponseWrapper {
		public boolean success;
		public List<List<String>> result;
	}
	
}
