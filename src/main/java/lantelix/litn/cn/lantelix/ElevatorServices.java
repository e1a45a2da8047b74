package lantelix.litn.cn.lantelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A service's repair ("bxphone") and consultation ("zxphone") numbers, as its caller gives them;
 * a tapped number is called. BidingAgencyServices and LegalDetail are this screen under their own
 * titles (the activities' labels).
 */
public class ElevatorServices extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicedetail);
		((TextView) findViewById(R.id.title)).setText(getTitle());
		((TextView) findViewById(R.id.bxphone)).setText(getIntent().getExtras().getString("bxphone"));
		((TextView) findViewById(R.id.zxphone)).setText(getIntent().getExtras().getString("zxphone"));
	}

	public void call(View view) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((TextView) view).getText())));
	}

	public void toback(View v) {
		finish();
	}
}
