package unnamed;

public class LedgerView {
}
