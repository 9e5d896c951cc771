/*
 * Hosts the gallery grid fragment in a holder layout and runs an edit mode from the action bar.
 * The edit item is shown only when the stored "access_scope" preference is "moderator" or "admin".
 * Toggling it flips mEditMode and passes the new mode to the fragment. The fragment reports
 * checked items through onCheckBoxChanges, which stores the list and shows the delete item while
 * that list is non-empty. Delete asks for confirmation, then runs DeleteImagesTask on the stored
 * list; when the task finishes, the activity clears the selection, leaves edit mode, reloads the
 * grid and hides the delete item.
 */
package nl.zaltevo.mastenmap.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.communication.DeleteImagesTask;
import nl.zaltevo.mastenmap.model.GridImageItem;

public class GalleryActivity extends SherlockFragmentActivity implements
        GalleryViewFragment.CallBack {

    private GalleryViewFragment mGalleryFragment;
    /**
     * Starts false, is flipped by the edit item and is reset to false after a delete finishes.
     */
    private boolean mEditMode;
    /**
     * Latest checked list from the fragment; it is replaced on every checkbox change and set to
     * null once a delete finishes.
     */
    private List<GridImageItem> mCheckedList;
    /**
     * Both menu items are assigned in onCreateOptionsMenu and are then used by the item handler,
     * the checkbox callback and the delete callback.
     */
    private MenuItem mDeleteMenuItem;
    private MenuItem mEditMenuItem;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.holderscreen);
        checkSavedInstances(savedInstanceState);
        startGalleryFragment();

    }

    private void checkSavedInstances(Bundle savedInstanceState) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.gallery_activity, menu);
        mEditMenuItem = menu.findItem(R.id.ab_edit);
        mDeleteMenuItem = menu.findItem(R.id.ab_delete);
        // Delete starts hidden; onCheckBoxChanges shows it once at least one item is checked.
        mDeleteMenuItem.setVisible(false);
        SharedPreferences myPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // A missing preference gives "", which matches neither role, so the edit item stays
        // hidden.
        String editLevel = myPrefs.getString("access_scope", "");
        if (editLevel.equals("moderator") || editLevel.equals("admin")) {
            mEditMenuItem.setVisible(true);
        } else {
            mEditMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.ab_delete:
            showDeleteDialog();
            break;

        case R.id.ab_edit:
            // Leaving edit mode hides delete at once. Entering it does not show delete; that waits
            // for the first checked item.
            mEditMode = !mEditMode;
            if (!mEditMode) {
                mDeleteMenuItem.setVisible(false);
            }
            if (mGalleryFragment != null) {
                // Passes forceClear true here, while the delete callback passes false.
                mGalleryFragment.toggleEditMode(mEditMode, true);
            }
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    private void showDeleteDialog() {

        int imagesToDelete = mCheckedList.size();
        // With nothing checked, no dialog is shown.
        if (imagesToDelete == 0) {
            return;
        }
        // The count fills the string's format argument, so with 3 items checked the title carries
        // 3.
        String title = getApplicationContext().getResources().getString(
                R.string.dialog_delete_photos, imagesToDelete);
        String message = getApplicationContext().getResources().getString(
                R.string.dialog_sure);
        new DeleteDialogFragment(this, title, message, new DeleteDialogFragment.Listener() {
            @Override
            public void onConfirm() {
                // Deletion starts only when the user confirms; dismissing the dialog leaves the
                // selection as it is.
                doDeleteofPhotos();
            }
        }).show(getSupportFragmentManager(), "MyDialog");

    }

    private void doDeleteofPhotos() {
        // The task receives the checked list as it stands when the user confirms.
        DeleteImagesTask dit = new DeleteImagesTask(this, mCheckedList);
        dit.setCallBack(new DeleteImagesTask.CallBack() {

            @Override
            public void onFinished(boolean success) {
                // The success flag is not read, so the same reset happens whether or not the
                // deletion worked.
                mCheckedList = null;
                mEditMode = false;
                // forceRefresh restarts the fragment's loader, so the grid is fetched again.
                mGalleryFragment.forceRefresh(true);
                mGalleryFragment.toggleEditMode(mEditMode, false);
                mDeleteMenuItem.setVisible(false);

            }
        });
        dit.execute();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startGalleryFragment() {
        // Created once per activity instance. Setting the callback here routes the fragment's
        // checkbox changes to onCheckBoxChanges.
        if (mGalleryFragment == null) {
            mGalleryFragment = new GalleryViewFragment();
            mGalleryFragment.setCallBack(this);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Tagged "galleryView"; commitAllowingStateLoss lets the commit go through even after the
        // activity state has been saved.
        ft.replace(R.id.galleryFragment, mGalleryFragment, "galleryView")
                .commitAllowingStateLoss();
    }

    @Override
    public void onCheckBoxChanges(List<GridImageItem> checkList) {
        mDeleteMenuItem.setVisible(checkList.size() > 0);
        mCheckedList = checkList;
    }
}
