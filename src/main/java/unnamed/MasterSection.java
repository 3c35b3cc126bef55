package unnamed;

public class MasterSection {
}
