package unnamed;

/**
 * Header view of one of the four banks (bankHeaders). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class BankHeader {
}
