package lantelix.litn.cn.lantelix;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a loaded image in imageView. A null drawable or view is ignored.
 */
public class CallbackImp implements AsyncHandler.ImageCallback {

    private ImageView imageView = null;
    DisplayMetrics metric = null;
    int fitWidth = 1;

    public CallbackImp(ImageView imageView, DisplayMetrics metric, int fitWidth) {
        this.imageView = imageView;
        this.metric = metric;
        this.fitWidth = fitWidth;
    }

    @Override
    public void imageLoader(Drawable imageDrawable) {
        if (imageDrawable != null && this.imageView != null) {
            // When fitWidth is nonzero, the view is sized to the screen width minus 24 px, keeping
            // the image's aspect ratio. For example, a 1080 px screen and a 400x300 image give
            // 1056x792.
            if (fitWidth != 0) {
                int pwidth = metric.widthPixels - 24;
                int pheight = pwidth * imageDrawable.getMinimumHeight() / imageDrawable.getMinimumWidth();
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = pwidth;
                lp.height = pheight;
                imageView.setLayoutParams(lp);
            }
            imageView.setImageDrawable(imageDrawable);
        }
    }
}
