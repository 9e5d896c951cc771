/*
 * Runs an authorization request off the main thread behind a non-cancellable progress dialog, then
 * stores the returned access scope in the default shared preferences and reports the outcome in a
 * long toast. The first string passed to execute goes to ServiceProvider.performAuthorization, and
 * a null return counts as failure.
 */
package nl.zaltevo.mastenmap.communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;

public class AuthorizationUpgradeTask extends AsyncTask<String, Void, String> {
	private final ProgressDialog dialog;
	private final Context mContext;
	private String title;

	public AuthorizationUpgradeTask(Activity activity) {
		// The application context is kept for preferences, resources and the toast, so only the
		// dialog holds the activity itself.
		this.mContext = activity.getApplicationContext();
		dialog = new ProgressDialog(activity);
	}

	@Override
	protected String doInBackground(String... params) {
		final String scope = "user";
		ServiceProvider serviceProvider = new ServiceProvider(mContext, scope);
		// execute must be given at least one argument, since params[0] is read without a check.
		final String access_scope = serviceProvider.performAuthorization(params[0]);
		return access_scope;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage(title);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Preferences change only on success, so a failure leaves the previously stored access
		// scope in place; on success moderator_preference is reset to an empty string.
		if (result != null) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("access_scope", result);
			edit.putString("moderator_preference", "");
			edit.commit();
		}

		// The result is passed as a format argument to both messages, so in the failure case that
		// argument is null.
		final String response = mContext.getResources()
				.getString((result != null) ? R.string.moderator_granted_authorization : R.string.moderator_failed_authorization,
						result);
		Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();
	}
}
