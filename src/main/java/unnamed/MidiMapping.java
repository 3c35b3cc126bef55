/*
 * Gives output code short names for ParamIdTable lookups: every static method is a one-line
 * forward, and the four Controllers constants choose a table by number. A full mapping runs a
 * parameter index to an id through one of the get*ParamId or get*ModId forwards, then the id to a
 * controller or note through a Controllers lookup, then the value through fxValue, drumValue or
 * synthValue.
 */
package unnamed;

/**
 * The MIDI output mapping of the sequencer's parameters, which is ParamIdTable's: a parameter
 * index gives a table id (-1 none; -999 the synth's pitch bend), the table gives the id's
 * controller or note (-1 none), and the id's value goes out scaled to 0..127.
 */
public abstract class MidiMapping {

    /** One of ParamIdTable's tables, read when used (the tables are rebuilt in place). */
    public static final class Controllers {
        public final int table;

        Controllers(int table) {
            this.table = table;
        }

        public int lookup(int id) {
            // Any number other than 0, 1 or 2 selects drumNoteTable, so noteMap's 3 falls into the
            // last branch. The static field is read on each call, so a table object assigned after
            // class load is the one used.
            SlotTable t = table == 0 ? ParamIdTable.globalTable : table == 1 ? ParamIdTable.sampleChannelTable
                    : table == 2 ? ParamIdTable.synthChannelTable : ParamIdTable.drumNoteTable;
            return t.keyAt(id);
        }
    }

    public static final Controllers fxControllers = new Controllers(0);
    public static final Controllers drumControllers = new Controllers(1);
    public static final Controllers synthControllers = new Controllers(2);
    public static final Controllers noteMap = new Controllers(3);

    public static byte fxValue(int id, byte value) { return ParamIdTable.toMidiGlobalParam(id, value); }
    public static byte drumValue(int id, byte value) { return ParamIdTable.toMidiSampleParam(id, value); }
    public static byte synthValue(int id, byte value) { return ParamIdTable.toMidiSynthParam(id, value); }
    /**
     * min and max are passed on unchanged; the scaling rule is ParamIdTable's.
     */
    public static short scale(short value, int min, int max) { return ParamIdTable.scaleToMidiShort(value, min, max); }

    public static int drumTrackNote(int track) { return ParamIdTable.getDrumNoteParamId(track); }
    public static int drumVoiceParam(int knob) { return ParamIdTable.getSampleKnobParamId(knob); }
    public static int drumMixParam(int sw) { return ParamIdTable.getSampleSwitchParamId(sw); }
    /**
     * The slot forwards take (slot, choice) but pass (choice, slot) on, so keep the swap when
     * editing; the fx forwards take and pass (choice, slot) unchanged.
     */
    public static int drumSlotParam(int slot, int choice) { return ParamIdTable.getChannelFxParamId(choice, slot); }
    public static int drumSlotOption(int slot, int choice) { return ParamIdTable.getChannelFxModId(choice, slot); }

    public static int synthMappedParam(int knob) { return ParamIdTable.getSynthKnobParamId(knob); }
    public static int synthVoiceParam(int sw) { return ParamIdTable.getSynthSwitchParamId(sw); }
    public static int synthSlotParam(int slot, int choice) { return ParamIdTable.getChannelFxParamId(choice, slot); }
    public static int synthSlotOption(int slot, int choice) { return ParamIdTable.getChannelFxModId(choice, slot); }

    public static int fxSlotParam(int choice, int slot) { return ParamIdTable.getPatternFxParamId(choice, slot); }
    public static int fxSlotOption(int choice, int slot) { return ParamIdTable.getPatternFxModId(choice, slot); }
    public static int fxInsertParam(int choice, int slot) { return ParamIdTable.getInsFxParamId(choice, slot); }
    public static int fxInsertOption(int choice, int slot) { return ParamIdTable.getInsFxModId(choice, slot); }
    public static int fxMasterParam(int knob) { return ParamIdTable.getMasterKnobParamId(knob); }
    // track volume and panorama, and the virtual tracks' volume
    public static int fxTrackParam(int track) { return ParamIdTable.getTrackMixParamId(27, track); }
    public static int fxMixParam(int track) { return ParamIdTable.getTrackMixParamId(2, track); }
    public static int fxSendParam(int track) { return ParamIdTable.getVirtualTrackMixParamId(2, track); }
}
