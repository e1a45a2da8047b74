package lantelix.litn.cn.lantelix;

/**
 * The report of one statistic project for a district (extras "proid" and "belong"): the same
 * screen as StatisticReports, which reads both.
 */
public class StatisticReportsQX extends StatisticReports {
}
