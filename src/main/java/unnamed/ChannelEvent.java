/*
 * A getter returns 0 when its byte lies beyond length. clone copies only the valid bytes into a
 * new event.
 */
package unnamed;

/**
 * A channel voice message (note off/on, poly pressure, control change, program change, channel
 * pressure, pitch bend): status byte = command | channel, then up to two data bytes.
 */
public class ChannelEvent extends ByteMessage {

    public ChannelEvent(byte[] data) {
        super(data);
    }

    public int getCommand() {
        // Example: status 0x93 gives command 0x90 and, on the next getter, channel 3.
        return length > 0 ? data[0] & 0xF0 : 0;
    }

    public int getChannel() {
        return length > 0 ? data[0] & 0x0F : 0;
    }

    public int getData1() {
        return length > 1 ? data[1] & 0xFF : 0;
    }

    public int getData2() {
        return length > 2 ? data[2] & 0xFF : 0;
    }

    @Override
    public Object clone() {
        // Copies only the first length bytes, so the clone's array is exactly length long.
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return new ChannelEvent(copy);
    }
}
