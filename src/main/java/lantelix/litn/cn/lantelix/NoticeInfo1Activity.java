package lantelix.litn.cn.lantelix;

import java.net.URLEncoder;

/**
 * A notice of the ZYXX, GGGS or WJTZ list ("type" 1, 2 or 3 tells which), from getnoticeinfo.php,
 * which also records that this user has read it.
 */
public class NoticeInfo1Activity extends NoticeInfoActivity {

	@Override
	protected String endpoint() {
		return "getnoticeinfo.php";
	}

	@Override
	protected String para() throws Exception {
		return super.para() + "&userid="
				+ URLEncoder.encode(getSharedPreferences("gov", MODE_PRIVATE).getString("id", ""), "UTF-8");
	}
}
