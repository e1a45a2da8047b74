package lantelix.litn.cn.lantelix;

/** The bidding agencies' service numbers: the screen of ElevatorServices. */
public class BidingAgencyServices extends ElevatorServices {
}
