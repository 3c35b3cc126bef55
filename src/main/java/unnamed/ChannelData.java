package unnamed;

public class ChannelData {
}
