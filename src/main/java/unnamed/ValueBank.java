package unnamed;

public class ValueBank {
}
