package unnamed;

/** A channel button of the channel page (channelButtons, channelLabels, channelToggles). */
public class ChannelButton {
}
