/*
 * Deletes a list of gallery images on the server in a background thread behind a non-cancellable
 * progress dialog, then reports overall success to an optional CallBack. Each image is deleted
 * through a ServiceProvider built from the access scope stored in the default shared preferences.
 * A failed attempt triggers a token refresh and one retry before the task moves on to the next
 * image.
 */
package nl.zaltevo.mastenmap.communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.List;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;
import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.GridImageItem;

public class DeleteImagesTask extends AsyncTask<String, Void, Boolean> {

	private final ProgressDialog dialog;
	private List<GridImageItem> mDeleteList;
	private final Context mContext;
	private CallBack callBack;

	public DeleteImagesTask(Activity activity, List<GridImageItem> delete_list) {
		this.mContext = activity.getApplicationContext();
		mDeleteList = delete_list;
		dialog = new ProgressDialog(activity);
	}

	public DeleteImagesTask(Activity activity,
			List<GridImageItem> delete_list, CallBack cb) {
		this.mContext = activity.getApplicationContext();
		mDeleteList = delete_list;
		dialog = new ProgressDialog(activity);
		callBack = cb;
	}
	
	/**
	 * onPostExecute reads the field once, so the callback must be set before the task finishes to
	 * receive the result.
	 */
	public void setCallBack(CallBack cb) {
		callBack = cb;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		final String access_scope = prefs.getString("access_scope", "");
		final ServiceProvider serviceProvider = new ServiceProvider(mContext,
				access_scope);
		// Stays true for an empty list; one image failing both attempts is enough to make it
		// false, while the loop still goes on with the remaining images.
		boolean success = true;

		for (final GridImageItem item : mDeleteList) {
			Log.v("deleting:" + item.getName());

			// retry once after refreshing the token
			int counter = 2;
			// Trace: counter starts at 2, the first check leaves 1 and a failure keeps success;
			// the second check leaves 0, and a second failure sets success to false before the 0 >
			// 0 check ends the loop.
			while (counter-- > 0) {
				try {
					serviceProvider.getService().deleteImage(item.getName());
					break;
				} catch (IOException e) {
					e.printStackTrace();
					// The token is refreshed after every failure, including the second one for the
					// same image.
					serviceProvider.performRefreshToken();
					// both attempts failed: this image is still there
					if (counter == 0) {
						success = false;
					}
				}
			}
		}
		
		return success;
	}

	@Override
	protected void onPreExecute() {
		this.dialog.setMessage(mContext.getResources().getString(
				R.string.progress_default_title));
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		this.dialog.dismiss();

		if (callBack != null) {
			callBack.onFinished(success);
		}
	}

	public static interface CallBack {
		public void onFinished(boolean success);
	}
}
