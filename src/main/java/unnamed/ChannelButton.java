package unnamed;

public class ChannelButton {
}
