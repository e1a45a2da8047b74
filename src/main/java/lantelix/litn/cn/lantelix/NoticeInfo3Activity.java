package lantelix.litn.cn.lantelix;

/** A message of LegalServices (type "7"): the same screen as NoticeInfoActivity. */
public class NoticeInfo3Activity extends NoticeInfoActivity {
}
