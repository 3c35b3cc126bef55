/*
 * Walks a mixer's drum tracks and the event lists of its instrument parts, or every pattern of a
 * program, gathering sample slot owners. distinctSamples then reduces the owners to the samples
 * they hold. The collect methods differ only in where the walk starts. The add methods append to a
 * caller's raw list, which must hold only SampleSlotOwner objects for the array cast.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Finds the sample slots of a song (drum tracks and the events of instrument parts) and the
 * samples they use, each sample once, for saving them into the song file.
 */
public abstract class SampleCollector {

    public static SampleSlotOwner[] collectSlots(Mixer mixer) {
        ArrayList slots = new ArrayList();
        addSlots(mixer, slots);
        // toArray with a SampleSlotOwner array types the result; any other element in the list
        // throws ArrayStoreException.
        return (SampleSlotOwner[]) slots.toArray(new SampleSlotOwner[0]);
    }

    public static ArrayList<SampleEntry> collectSamples(Mixer mixer) {
        return distinctSamples(collectSlots(mixer));
    }

    public static SampleSlotOwner[] collectProgramSlots(ProgramData program) {
        ArrayList slots = new ArrayList();
        // Null pattern slots are skipped.
        for (Mixer pattern : program.patterns) {
            if (pattern != null) {
                addSlots(pattern, slots);
            }
        }
        return (SampleSlotOwner[]) slots.toArray(new SampleSlotOwner[0]);
    }

    public static ArrayList<SampleEntry> collectProgramSamples(ProgramData program) {
        return distinctSamples(collectProgramSlots(program));
    }

    public static ArrayList<SampleEntry> collectChannelSamples(NoteGridEditor part) {
        ArrayList slots = new ArrayList();
        addPartSlots(part, slots);
        return distinctSamples((SampleSlotOwner[]) slots.toArray(new SampleSlotOwner[0]));
    }

    public static void addSlots(Mixer mixer, ArrayList slots) {
        for (Entity track : mixer.tracks) {
            if (track != null) {
                slots.add(track);
            }
        }
        for (PlayerPart part : mixer.midiTracks) {
            if (part != null) {
                addPartSlots(part, slots);
            }
        }
    }

    public static void addPartSlots(NoteGridEditor part, ArrayList slots) {
        // Null event lists are skipped, and only the first size entries of each list are taken,
        // not the whole backing array.
        for (ObjectArrayList events : part.buffers) {
            if (events == null) {
                continue;
            }
            for (int i = 0; i < events.size; i++) {
                slots.add(events.elements[i]);
            }
        }
    }

    /** The samples bound to the slots, in slot order, each sample id once. */
    public static ArrayList<SampleEntry> distinctSamples(SampleSlotOwner[] slots) {
        // Example: slots holding samples 5, none, 5 and 7 give [5, 7]; the first slot with an id
        // decides which entry is kept.
        ArrayList<SampleEntry> samples = new ArrayList<SampleEntry>();
        HashSet ids = new HashSet();
        for (SampleSlotOwner slot : slots) {
            SampleEntry sample = slot.getSlot();
            if (sample != null && ids.add(sample.sampleId)) {
                samples.add(sample);
            }
        }
        return samples;
    }
}
