package unnamed;

/**
 * Plain data holder with only public fields. New instances hold zero, false or null until
 * assigned.
 */
public class VoiceState {
   public int programIndex;
   public int bankIndex;
   public MidiAddress[] zonesA;
   public MidiAddress zoneA;
   public MidiAddress[] zonesB;
   public MidiAddress zoneB;
   public MidiAddress zoneC;
   public byte firstByte;
   public byte secondByte;
   public byte thirdByte;
   public byte fourthByte;
   public byte fifthByte;
   public boolean firstFlag;
   public boolean secondFlag;
   public boolean thirdFlag;
   public int slotIndex;
   public SlotTable firstTable;
   public SlotTable secondTable;
   public SlotTable thirdTable;
   public SlotTable fourthTable;
}
