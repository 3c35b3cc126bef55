package unnamed;

/**
 * A MIDI route: key is the MIDI channel, channel the input cable, group the output cable (the
 * prefs midiCh*, midiInCab*, midiOutCab*). A cable of -3 defers to the default cables shared by
 * every instance.
 */
public class MidiAddress implements MidiPort {
    public int key;  // -1 matches any key
    public int channel;  // -1 matches any channel, -3 uses midiInCabDefault
    public int group;    // -2 for unset, -3 uses midiOutCabDefault

    public static int midiInCabDefault = -1;
    public static int midiOutCabDefault = -2;
    public static MidiAddress EMPTY = new MidiAddress(-2, -2, -2);

    /**
     * Defaults to no key, following the reference channel and group.
     */
    public MidiAddress() {
        this(-2, -3, -3);
    }

    public MidiAddress(int key, int channel, int group) {
        this.key = key;
        this.channel = channel;
        this.group = group;
    }

    public static boolean isSet() {
        return midiOutCabDefault != -2;
    }

    public static boolean matchesChannel(int channel) {
        return midiInCabDefault == channel || midiInCabDefault == -1;
    }

    public void copyFrom(MidiAddress midiAddress) {
        key = midiAddress.key;
        channel = midiAddress.channel;
        group = midiAddress.group;
    }

    public boolean isSame(MidiAddress to) {
        return to != null && key == to.key && channel == to.channel && group == to.group;
    }

    public boolean matches(MidiAddress to) {
        return isSame(to);
    }

    @Override
    public boolean isOpen() {
        return isComplete();
    }

    public int getResolvedGroup() {
        return group == -3 ? midiOutCabDefault : group;
    }

    /**
     * A wildcard key of -1 is never complete; a group of -3 counts as set only when midiOutCabDefault
     * is.
     */
    public boolean isComplete() {
        if (group == -3) {
            return midiOutCabDefault != -2 && key >= 0;
        } else {
            return group != -2 && key >= 0;
        }
    }

    public boolean matches(int messageChannel, int messageKey) {
        if (channel == -3) {
            return (midiInCabDefault == messageChannel || midiInCabDefault == -1) && (key == messageKey || key == -1);
        } else {
            return (channel == messageChannel || channel == -1) && (key == messageKey || key == -1);
        }
    }

    /**
     * Compares the raw group, so -3 equals only -3, and ignores channel.
     */
    public boolean matchesKey(MidiAddress midiAddress) {
        return midiAddress != null &&  midiAddress.key == key && midiAddress.group == group;
    }
}
