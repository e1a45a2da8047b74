package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo full size: the "image" extra, the photo's address, loaded and fitted to the
 * screen's width.
 */
public class PicDetail extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picdetail);
        ImageView image = (ImageView) findViewById(R.id.image);
        new AsyncHandler1().loadDrawable(getIntent().getStringExtra("image"),
                new CallbackImp1(image, getResources().getDisplayMetrics(), 0));
    }
}
