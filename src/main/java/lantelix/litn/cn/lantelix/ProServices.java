/*
 * Shows a screen with two buttons, each opening a services activity and passing it two phone
 * strings under the keys "bxphone" and "zxphone". Each click handler takes a View, the signature
 * Android requires for methods named in a layout's onClick attribute.
 */
package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/* 项目相关服务 */
public class ProServices extends Activity {
    public String url = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.proservices);

        url = (String) getResources().getText(R.string.url);
    }

    /**
     * Each handler builds an explicit intent for its target activity. The receiver reads the
     * extras by these exact key names, so a key changed here must be changed there too.
     */
    public void elevatorServices(View view) {
        Intent mainIntent = new Intent(this, ElevatorServices.class);
        mainIntent.putExtra("bxphone", "13800000001");
        mainIntent.putExtra("zxphone", "03750000001");
        this.startActivity(mainIntent);
    }

    public void biddingagencyServices(View view) {
        Intent mainIntent = new Intent(this, BidingAgencyServices.class);
        mainIntent.putExtra("bxphone", "13800000002");
        mainIntent.putExtra("zxphone", "03750000002");
        this.startActivity(mainIntent);
    }

    /* 返回 */
    public void toback(View v) {
        this.finish();
    }

}
