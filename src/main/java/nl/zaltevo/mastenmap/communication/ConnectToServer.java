/*
 * Fetches either map markers or one item's details from the server on a background thread and
 * reports them to a Listener on the main thread. A caller picks the job through
 * executeToGetMarkers or executeToGetInfo, which store the request in fields, set mTask and start
 * the task. doInBackground dispatches on mTask, and onPostExecute reads the same fields to choose
 * the callback. Like any AsyncTask, an instance can be executed once, so each request needs a new
 * ConnectToServer.
 */
package nl.zaltevo.mastenmap.communication;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;

import nl.zaltevo.mastenmap.Constants;
import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.MastMarkers;

import org.xmlpull.v1.XmlPullParserException;

public class ConnectToServer extends AsyncTask<String, Void, Boolean> {
	public final static int GET_MASTEN = 1;
	public final static int GET_INFO = 2;
	private static final int TIMEOUT = 5000;

	/**
	 * Listener class to notify receivers of the loaded data
	 * 
	 */
	public interface Listener {
		public void onResult(MastMarkers result);

		public void onResult(String title, String details);

		public void onFailed();
	}

	private final Listener mListener;
	/**
	 * Any value other than GET_MASTEN or GET_INFO makes doInBackground report failure.
	 */
	private int mTask = 0; // default is no task
	private MarkersRequest mMarkersRequest;
	private MastMarkers mResult;
	private String mResultTitle;
	private String mResultDetails;

	/**
	 * Kept so onPostExecute can inspect the status of an info request; it is reset to null once
	 * the result is handled.
	 */
	HttpRequest mRequest;

	public ConnectToServer(Listener l) {
		mListener = l;
	}

	public void executeToGetMarkers(MarkersRequest markersRequest) {
		mMarkersRequest = markersRequest;
		mTask = GET_MASTEN;
		execute(new String[] {});
	}

	public void executeToGetInfo(String masthash) {
		mTask = GET_INFO;
		mResultTitle = "";
		mResultDetails = "";
		execute(new String[] { masthash });
	}

	@Override
	protected Boolean doInBackground(String... args) {
		Boolean success = false;

		switch (mTask) {
		case GET_MASTEN:
			success = getMarkers();
			break;
		case GET_INFO:
			success = getInfo(args[0]);
			break;
		default:
			success = false;
		}

		return success;
	}

	private Boolean getMarkers() {
		// mMarkersRequest must already be set by executeToGetMarkers, and its bounds must be
		// non-null for urlEncode.
		String params = mMarkersRequest.urlEncode();
		String url = Constants.Servers.SERVER_URL_MASTEN + "?" + params;
		Log.v(url);
		try {
			mResult = LoadXmlFromNetwork.loadXmlFromNetwork(url);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private Boolean getInfo(String masthash) {
		String url = Constants.Servers.SERVER_URL_INFO + "?id=" + masthash;
		Log.v(url);

		try {
			mRequest = HttpRequest.get(url);
			mRequest.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);

			// Both 200 and 201 count as success; any other status falls through to return false.
			if (mRequest.ok() || mRequest.created()) {

				mResultDetails = mRequest.body();
				return true;
			}

		} catch (HttpRequest.HttpRequestException e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {

			if (mListener != null && result == true) {
				switch (mTask) {
				case GET_MASTEN:
					mListener.onResult(mResult);
					break;
				case GET_INFO:
					mListener.onResult(mResultTitle, mResultDetails);
					break;
				}
			}

			if (!result) {
				// onFailed fires only when mRequest is null, as on the markers path, or when the
				// server answered 400 or 404; a 500 on an info request, for example, reaches no
				// callback at all.
				if (mRequest == null || mRequest.badRequest() || mRequest.notFound()) {
					mListener.onFailed();
				}
			}

		} catch (HttpRequest.HttpRequestException e) {
			// Reading the status can throw HttpRequestException; it is logged here rather than
			// propagated on the main thread.
			Log.e("failsave repetitive server connects");
			e.printStackTrace();
		}

		mRequest = null;
	}

}
