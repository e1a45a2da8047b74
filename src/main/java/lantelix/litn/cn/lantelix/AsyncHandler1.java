/*
 * Loads an image for a CallbackImp1: the first request for a URL, or one whose cached image has
 * been reclaimed, returns null and starts a thread that downloads and decodes it, stores a soft
 * reference under the URL and posts it through a Handler to the calling thread, which therefore
 * needs a Looper. A later request that finds the image still alive gets it back directly, and the
 * callback is not invoked.
 */
package lantelix.litn.cn.lantelix;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncHandler1 {

    private SoftReference<Drawable> softReference;
    private Map<String, SoftReference<Drawable>> imagesCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    public Drawable loadDrawable(final String url, final CallbackImp1 callbackImp) {
        if (imagesCache.containsKey(url)) {
            softReference = imagesCache.get(url);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callbackImp.imageLoader((Drawable) msg.obj);
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // A FileNotFoundException here is ignored, so nothing is cached or delivered.
                    Drawable drawable = Drawable.createFromStream(new URL(url).openStream(), "src");

                    imagesCache.put(url, new SoftReference<Drawable>(drawable));

                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                } catch (FileNotFoundException fnfne) {

                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }

        }.start();
        return null;
    }

    public interface ImageCallback {
        public void imageLoader(Drawable imageDrawable);
    }

}
