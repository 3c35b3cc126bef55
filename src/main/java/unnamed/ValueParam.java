package unnamed;

public class ValueParam {
}
