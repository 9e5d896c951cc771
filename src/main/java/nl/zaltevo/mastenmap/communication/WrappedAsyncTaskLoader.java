package nl.zaltevo.mastenmap.communication;

import android.content.Context;

/**
 * Loader run by a LoaderManager; it keeps its result as AsyncLoader does.
 */
public abstract class WrappedAsyncTaskLoader<D> extends AsyncLoader<D> {
	public WrappedAsyncTaskLoader(Context context) {
		super(context);
	}
}
