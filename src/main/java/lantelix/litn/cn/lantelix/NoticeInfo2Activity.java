package lantelix.litn.cn.lantelix;

/** A regulation of XZFGListActivity, from getzcfginfo.php. */
public class NoticeInfo2Activity extends NoticeInfoActivity {

	@Override
	protected String endpoint() {
		return "getzcfginfo.php";
	}
}
