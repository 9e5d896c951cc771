package nl.zaltevo.mastenmap.communication;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;

import nl.zaltevo.mastenmap.model.MastMarkers;

import org.xmlpull.v1.XmlPullParserException;

public class LoadXmlFromNetwork {
	private static final int TIMEOUT = 5000;

	/**
	 * Fetches the markers document at url and parses it. Any answer but 200 is an IOException.
	 */
	public static MastMarkers loadXmlFromNetwork(String url) throws XmlPullParserException, IOException {
		try {
			HttpRequest request = HttpRequest.get(url).connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
			if (!request.ok()) {
				throw new IOException("Unexpected response code: " + request.code());
			}
			return new MarkersXmlParser().parse(request.stream());
		} catch (HttpRequest.HttpRequestException e) {
			throw e.getCause();
		}
	}
}
