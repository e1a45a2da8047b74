package lantelix.litn.cn.lantelix;

/** The legal service's numbers: the screen of ElevatorServices. */
public class LegalDetail extends ElevatorServices {
}
