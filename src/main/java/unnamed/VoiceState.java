package unnamed;

/**
 * A song file's MIDI setup (SongFileIo.writeSongFile writes the fields in this order). Plain data
 * holder with only public fields. New instances hold zero, false or null until assigned.
 */
public class VoiceState {
   public int deviceId;
   public int inputPort;
   public MidiAddress[] triggers;
   public MidiAddress startAddress;
   public MidiAddress[] controls;
   public MidiAddress stopAddress;
   public MidiAddress tempoAddress;
   public byte channel;
   public byte velocityCurve;
   public byte octave;
   public byte transpose;
   public byte mode;
   public boolean syncEnabled;
   public boolean thruEnabled;
   public boolean clockEnabled;
   public int latency;
   public SlotTable inputDevice;
   public SlotTable outputDevice;
   public SlotTable syncInDevice;
   public SlotTable syncOutDevice;
}
