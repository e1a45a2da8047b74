/*
 * Implements the image callback: when both the delivered drawable and the ImageView are non-null
 * it shows the image with FIT_XY, stretching it to fill the view regardless of aspect ratio, and
 * otherwise does nothing.
 */
package lantelix.litn.cn.lantelix;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class CallbackImp1 implements AsyncHandler.ImageCallback {

    private ImageView imageView = null;
    DisplayMetrics metric = null;
    int fitWidth = 1;

    public CallbackImp1(ImageView imageView, DisplayMetrics metric, int fitWidth) {
        this.imageView = imageView;
        this.metric = metric;
        this.fitWidth = fitWidth;
    }

    @Override
    public void imageLoader(Drawable imageDrawable) {
        if (imageDrawable != null && this.imageView != null) {
            imageView.setImageDrawable(imageDrawable);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
}
