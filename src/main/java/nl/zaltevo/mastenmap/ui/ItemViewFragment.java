/*
 * Base for fragments that load a list of E through loader id 0 and switch between a progress bar,
 * a content view and empty text. onActivityCreated starts the loader; refresh restarts it once it
 * has been started. onLoadFinished turns off the action bar spinner and either stores the data in
 * items or shows a toast built from the exception held by a ThrowableLoader. setContentShown
 * tracks contentShown: a repeated call only reconciles the empty and content views, while a change
 * swaps views with an optional fade. onDestroyView drops the view fields, and refresh and
 * setContentShown do nothing while the fragment has no activity.
 */
package nl.zaltevo.mastenmap.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Collections;
import java.util.List;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.communication.ThrowableLoader;
import nl.zaltevo.mastenmap.util.ViewUtils;

/**
 * Base fragment for displaying a list of items
 */
public abstract class ItemViewFragment<E> extends SherlockFragment implements
        LoaderManager.LoaderCallbacks<List<E>> {
    /**
     * Starts empty so the isEmpty checks work before the first load; each successful load replaces
     * it.
     */
    protected List<E> items = Collections.emptyList();

    protected View pageView;

    protected View contentsView;

    protected ProgressBar progressBar;

    protected TextView emptyView;

    /**
     * True while content or empty text is shown and false while the progress bar is shown;
     * onDestroyView resets it.
     */
    protected boolean contentShown;

    /**
     * Chooses between initLoader and restartLoader in refresh.
     */
    protected boolean isLoaderInitiated = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Items kept from an earlier load are shown again at once, without the fade, when the view
        // is recreated.
        if (!items.isEmpty()) {
            setContentShown(true, false);
        }
        // Id 0 with null args; refresh reuses the same id.
        getLoaderManager().initLoader(0, null, this);
        isLoaderInitiated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_item_holder, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stays null for any orientation other than landscape or portrait.
        String orientation = null;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "portrait";
        }
        updateView(orientation);
    }

    protected void updateView(String orientation) {

    }

    @Override
    public void onDestroyView() {
        // Resetting to false makes the next setContentShown(true) on a new view take the full
        // switching branch.
        contentShown = false;
        emptyView = null;
        progressBar = null;
        contentsView = null;
        pageView = null;
        super.onDestroyView();
    }

    protected static boolean isForceRefresh(final Bundle arguments) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that call super get these two views before doing their own lookups.
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected void forceRefresh(boolean forceServerRefresh) {
        Bundle args = new Bundle();
        refresh(args);

    }

    public void refresh() {
        refresh(null);
    }

    private void refresh(final Bundle args) {
        // Without an activity there is no loader manager or action bar to use, so the call does
        // nothing.
        if (!isUsable())
            return;
        // Turns on the action bar spinner; onLoadFinished turns it off.
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
                true);
        // restartLoader discards the running loader and starts a new load, whereas initLoader
        // would reuse an existing one.
        if (isLoaderInitiated) {
            getLoaderManager().restartLoader(0, args, this);
        } else {
            getLoaderManager().initLoader(0, args, this);
            isLoaderInitiated = true;
        }
    }

    public void onLoadFinished(Loader<List<E>> loader, List<E> data) {
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(
                false);
        // On error, items keeps the data from the previous load.
        final Exception exception = getException(loader);
        if (exception != null)
            showError(getErrorMessage(exception));
        else
            items = data;
    }

    protected void showGrid() {
        // Fades only while the fragment is resumed.
        boolean animate = isResumed();
        setContentShown(true, animate);
    }

    public void onLoaderReset(Loader<List<E>> loader) {

    }

    protected void showError(int message) {

        Toast.makeText(getActivity().getApplicationContext(), message,
                Toast.LENGTH_LONG).show();
    }

    protected Exception getException(final Loader<List<E>> loader) {
        // Any loader that is not a ThrowableLoader yields null and is treated as a success.
        return loader instanceof ThrowableLoader ? ((ThrowableLoader) loader)
                .clearException() : null;
    }

    protected abstract int getErrorMessage(Exception exception);

    protected void refreshWithProgress() {
        items.clear();
        setContentShown(false);
        refresh();
    }

    public View getContentsView() {
        return contentsView;
    }

    public View getPageView() {
        return pageView;
    }

    protected void hideProgressBar() {
        hide(progressBar);
    }

    protected void showProgressBar() {
        show(progressBar);
    }

    private ItemViewFragment<E> fadeIn(final View view,
            final boolean animate) {
        // A null view is ignored; without animation, any running animation on the view is cleared.
        if (view != null)
            if (animate) {
                final Animation animation = AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in);
                view.startAnimation(animation);
            } else
                view.clearAnimation();
        return this;
    }

    private ItemViewFragment<E> show(View view) {
        ViewUtils.setGone(view, false);
        return this;
    }

    private ItemViewFragment<E> hide(View view) {
        ViewUtils.setGone(view, true);
        return this;
    }

    public ItemViewFragment<E> setContentShown(final boolean shown) {
        return setContentShown(shown, true);
    }

    public ItemViewFragment<E> setContentShown(
            final boolean shown, final boolean animate) {
        if (!isUsable())
            return this;

        // With no state change, only the empty text and content are reconciled: with 0 items the
        // empty view is shown, otherwise the empty view is hidden and the content shown.
        if (shown == contentShown) {
            if (shown)
                if (items.isEmpty())
                    show(emptyView);
                else
                    hide(emptyView).show(contentsView);
            return this;
        }

        this.contentShown = shown;
        // On a change to shown, the progress bar is hidden and either the content or the empty
        // text fades in, depending on items. On a change to hidden, the content and empty views
        // are hidden and the progress bar fades in.
        if (shown)
            if (items != null && !items.isEmpty())
                hide(progressBar).hide(emptyView)
                        .fadeIn(contentsView, animate).show(contentsView);
            else
                hide(progressBar).hide(contentsView)
                        .fadeIn(emptyView, animate).show(emptyView);
        else
            hide(contentsView).hide(emptyView).fadeIn(progressBar, animate)
                    .show(progressBar);
        return this;
    }

    public void showEmptyText(boolean show) {
        if (show) {
            show(emptyView);
        } else {
            hide(emptyView);
        }
    }

    protected ItemViewFragment<E> setEmptyText(final String text) {
        if (emptyView != null)
            emptyView.setText(text);
        return this;
    }

    protected ItemViewFragment<E> setEmptyText(final int resId) {
        if (emptyView != null)
            emptyView.setText(resId);

        return this;
    }

    protected boolean isUsable() {
        // Usable only while the fragment is attached to an activity.
        return getActivity() != null;
    }
}
