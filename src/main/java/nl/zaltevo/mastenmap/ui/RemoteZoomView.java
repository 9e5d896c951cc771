package nl.zaltevo.mastenmap.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.handlerexploit.prime.utils.ImageManager;

/**
 * ZoomView fed by ImageManager from a URL. It shows the current image when it arrives and plays
 * the prepared animation.
 */
public class RemoteZoomView extends ZoomView {

    private ImageManager  mImageManager;
    private String        mImageURL;
    private Animation     mAnim;

    public RemoteZoomView(Context context) {
        super(context);
        setup(context, null, 0);
    }

    private void setup(Context context, AttributeSet attrs, int defStyle) {
        mImageManager = ImageManager.getInstance(context);
    }

    public void setImageURL(String source) {
        // A null source is ignored and the previous URL stays.
        if (source != null) {
            mImageURL = source;
            mImageManager.get(mExtendedRequest);
        }
    }

    public void prepareAnimation(Animation anim) {
        mAnim = anim;
    }

    /**
     * One request object is reused. getSource reads mImageURL at call time, and the size is the
     * view's current size, which is 0 before layout.
     */
    private ImageManager.ExtendedRequest mExtendedRequest = new ImageManager.ExtendedRequest() {
        @Override
        public void onImageReceived(String source, final Bitmap bitmap) {
            // Only the current URL counts, so a late response for an older URL is neither shown nor
            // animated.
            if (mImageURL != null && mImageURL.equals(source) && bitmap != null) {
                setImageBitmap(bitmap);
                if (mAnim != null) {
                    setAnimation(mAnim);
                    startAnimation(mAnim);
                }
            }
        }

        @Override
        public String getSource() {
            return mImageURL;
        }

        @Override
        public Bitmap onPreProcess(Bitmap raw) {
            return raw;
        }

        @Override
        public int getHeight() {
            return RemoteZoomView.this.getHeight();
        }

        @Override
        public int getWidth() {
            return RemoteZoomView.this.getWidth();
        }
    };
}
