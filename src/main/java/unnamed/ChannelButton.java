package unnamed;

/**
 * A channel button of the channel page (channelButtons, channelLabels, channelToggles). ControlPanel2 reads no member of it in this commit.
 */
public class ChannelButton {
}
