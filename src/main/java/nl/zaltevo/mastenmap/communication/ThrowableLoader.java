package nl.zaltevo.mastenmap.communication;

import android.content.Context;

/**
 * Loader that keeps the exception of its last load for the fragment to show.
 */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {
	protected Exception exception;

	public ThrowableLoader(Context context) {
		super(context);
	}

	/**
	 * Returns the kept exception, or null, and forgets it.
	 */
	public Exception clearException() {
		final Exception throwable = exception;
		exception = null;
		return throwable;
	}
}
