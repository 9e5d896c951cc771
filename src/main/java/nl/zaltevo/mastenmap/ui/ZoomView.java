package nl.zaltevo.mastenmap.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view for a full-size photo.
 */
public class ZoomView extends ImageView {
    public ZoomView(Context context) {
        super(context);
    }
}
