/*
 * Turns a sample entry into a SampleBuffer, either from inside a parent file when its id carries
 * an embedded prefix or from the entry's own path. It can also write a buffer to a file.
 */
package unnamed;

public abstract class SampleLoader2 {
    public static SampleBuffer loadSample(SampleEntry sampleEntry, ValueListener listener) {
        // Checked before any I/O, so an overloaded engine fails at once with a MemoryException
        // naming the sample.
        if (AudioEngine.isOverloaded())
            throw new MemoryException("Not enough free Memory to load Sample '" + sampleEntry.sampleName + "'!");

        // sampleId picks the route, but the standalone branch reads samplePath.
        boolean isSong = SamplePool.isEmbeddedPath(sampleEntry.sampleId);
        String internalPath =  sampleEntry.sampleId;

        if (isSong) {
            internalPath = SamplePool.stripEmbeddedPrefix(sampleEntry.sampleId);

            return SongFileIo.openAudioSampleHolder(SamplePool.getParentFilePath(sampleEntry.sampleId), internalPath, listener);
        } else {
            String fileName = sampleEntry.samplePath;

            return SongFileIo.openSampleFromStream(fileName, listener);
        }
    }

    public static void loadInto(SampleBuffer sampleBufferTo, String fileName, ValueListener listener) {
        sampleBufferTo.saveToFile(fileName, listener);
    }
}
