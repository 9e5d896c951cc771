package nl.zaltevo.mastenmap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks to confirm; OK calls the listener, Cancel only closes.
 */
public class DeleteDialogFragment extends DialogFragment {

    public interface Listener {
        void onConfirm();
    }

    private final Activity mActivity;
    private final String mTitle;
    private final String mMessage;
    private final Listener mListener;

    public DeleteDialogFragment(Activity activity, String title, String message, Listener listener) {
        mActivity = activity;
        mTitle = title;
        mMessage = message;
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
