package unnamed;

public class TransportState {
}
