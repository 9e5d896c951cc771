package nl.zaltevo.mastenmap.util;

import android.view.View;

public class ViewUtils {
    /**
     * Hides the view (GONE) or shows it (VISIBLE); a null view is left alone.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
