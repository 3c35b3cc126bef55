package unnamed;

/** Header view of one of the four banks (bankHeaders). */
public class BankHeader {
}
