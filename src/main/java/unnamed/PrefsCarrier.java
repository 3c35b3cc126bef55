package unnamed;

public class PrefsCarrier {
}
