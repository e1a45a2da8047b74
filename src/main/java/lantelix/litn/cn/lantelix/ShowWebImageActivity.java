package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Shows the image a tender's content page was tapped on (extra "image", its address) at the
 * screen's full width.
 */
public class ShowWebImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showwebimage);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ImageView image = (ImageView) findViewById(R.id.image);
        new AsyncHandler().loadDrawable(getIntent().getStringExtra("image"), new CallbackImp(image, metric, 1));
    }
}
