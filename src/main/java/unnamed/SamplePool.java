/*
 * Keeps a static registry that shares loaded samples between slot owners by path. owners maps each
 * owner to its path, and samples maps each path to its SampleLoader; clearOwner drops a loader
 * once no owner uses its path. Paths of the form "prefix::file" are embedded paths. A pending
 * cache started by startPendingCache lets loads of plain paths claim a loader stored under the
 * current prefix. Released loaders can be parked in tempSamples, then restored by
 * commitTempSamples or discarded by clearTempSamples; no synchronization is used.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Pool of loaded samples, shared by their owners through the sample path.
 */
public abstract class SamplePool {
    /**
     * Maps each owner to the path it holds; several owners may share one path.
     */
    public static HashMap owners = new HashMap();
    public static HashMap samples = new HashMap();
    /**
     * Holds loaders waiting to be claimed under embedded paths; it is null while no pending cache
     * is active.
     */
    public static HashMap pendingSamples = null;
    public static String embedPrefix = null;
    /**
     * Set by the first release with cacheSample; while it is set, later releases are not parked in
     * tempSamples.
     */
    public static boolean embedDirty = false;
    public static HashMap tempSamples = new HashMap();

    /**
     * Returns false when the first path is not loaded; otherwise it compares that loader with the
     * second path's loader using equals.
     */
    public static boolean isSameSample(String embeddedPath1, String embeddedPath2) {
        SampleLoader currentSample;
        SampleLoader samplePeak;
        currentSample = (SampleLoader)samples.get(embeddedPath1);
        if (currentSample == null) {
            return false;
        }
        samplePeak = (SampleLoader)samples.get(embeddedPath2);
        if (currentSample.equals(samplePeak)) {
            return true;
        }
        return false;
    }

    public static void clearTempSamples() {
        tempSamples.clear();
        embedDirty = false;
    }

    public static SampleLoader getSample(String embeddedPath) {
        return (SampleLoader)samples.get(embeddedPath);
    }

    /**
     * Lists only the non-internal paths in samples, not tempSamples or the pending cache, sorted
     * case-insensitively by sampleName.
     */
    public static SampleEntry[] getSampleInfos() {
        ArrayList arrayList = new ArrayList();
        SampleEntry sampleInfo;

        // ignore internal samples
        for (Iterator l = samples.keySet().iterator(); l.hasNext(); ) {
            String s = (String)l.next();
            if (SampleLibrary.isInternalSample(s)) continue;
            sampleInfo = getSampleInfo(s);
            arrayList.add(sampleInfo);
        }

        SampleEntry[] sampleInfos = (SampleEntry[])arrayList.toArray(new SampleEntry[arrayList.size()]);
        Arrays.sort(sampleInfos, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((SampleEntry)o1).sampleName.toLowerCase(LocaleConstants.defaultLocale).compareTo(((SampleEntry)o2).sampleName.toLowerCase(LocaleConstants.defaultLocale));
            }
        });
        return sampleInfos;
    }

    /**
     * An embedded path is looked up by its file part, then the id is set back: "song::kick.wav"
     * loads "kick.wav" and reports id "song::kick.wav".
     */
    public static SampleEntry getSampleInfo(String embeddedPath) {
        if (isEmbeddedPath(embeddedPath)) {
            SampleEntry sampleInfo = SampleLibrary.loadSample(stripEmbeddedPrefix(embeddedPath));
            sampleInfo.sampleId = embeddedPath;
            return sampleInfo;
        }
        return SampleLibrary.loadSample(embeddedPath);
    }

    /**
     * Replaces any earlier pending cache and returns the new map for the caller to fill. A null
     * prefix becomes the text NULL, giving keys like "NULL::file".
     */
    public static HashMap startPendingCache(String embeddedPrefix, int size) {
        pendingSamples = new LinkedHashMap(size);
        SamplePool.embedPrefix = embeddedPrefix != null ? embeddedPrefix : "NULL";
        return pendingSamples;
    }

    public static boolean isEmbeddedPath(String embeddedPath) {
        return embeddedPath.indexOf("::") > -1 ? true : false;
    }

    public static boolean isLoaded(String embeddedPath) {
        return samples.containsKey(embeddedPath);
    }

    /**
     * Both public overloads release the owner's previous path first; this one never parks the
     * released loader.
     */
    public static SampleLoader loadSample(SampleSlotOwner observer, SampleEntry sampleInfo, boolean reload, ValueListener callback) {
        return loadSampleInternal(observer, sampleInfo, reload, false, false, callback);
    }

    public static SampleLoader loadSample(SampleSlotOwner observer, SampleEntry sampleInfo, boolean reload, boolean cacheSample, ValueListener callback) {
        return loadSampleInternal(observer, sampleInfo, reload, cacheSample, false, callback);
    }

    /**
     * Reuses a loader from samples, then from tempSamples, unless reload is set; a tempSamples hit
     * is returned without being moved into samples. Otherwise it reads the header from
     * sampleInfo.samplePath, which is not the sampleId used as the key.
     */
    public static SampleLoader loadSampleInternal(SampleSlotOwner observer, SampleEntry sampleInfo, boolean reload, boolean cacheSample, boolean keepOwner, ValueListener callback) {
        String samplePath = sampleInfo.sampleId; // embeddedPath

        if (!keepOwner) {
            clearOwner(observer, cacheSample);
        }

        // take over a sample of the pending cache under its embedded path
        if (!reload && !SampleLibrary.isFactorySample(samplePath) && pendingSamples != null && !isEmbeddedPath(samplePath)) {
            String embeddedPath = toEmbeddedPath(samplePath);
            if (pendingSamples.containsKey(embeddedPath)) {
                samples.put(embeddedPath, (SampleLoader)pendingSamples.remove(embeddedPath));
            }
            if (samples.containsKey(embeddedPath)) {
                sampleInfo.sampleId = embeddedPath;
                samplePath = embeddedPath;
            }
        }

        SampleLoader sample;
        if (!reload && samples.containsKey(samplePath)) {
            sample = (SampleLoader)samples.get(samplePath);
        } else if (!reload && tempSamples.containsKey(samplePath)) {
            sample = (SampleLoader)tempSamples.get(samplePath);
        } else {
            if (AudioEngine.isOverloaded()) {
                throw new MemoryException("Not enough free Memory to load Sample '" + sampleInfo.sampleName + "'!");
            }
            try {
                ResettableInputStream header = SampleFiles.readSampleHeader(sampleInfo.samplePath);
                sample = new SampleLoader(header, callback);
            } catch (RuntimeException exception) {
                // Only a missing file is recovered: sampleInfo becomes the rimshot sample, is
                // marked selected, and is loaded again with no callback. Any other runtime error
                // propagates.
                if (!(exception.getCause() instanceof FileNotFoundException)) {
                    throw exception;
                }
                sampleInfo.copyFrom(SampleLibrary.getRimshotSample());
                sampleInfo.selected = true;
                return loadSample(observer, sampleInfo, reload, cacheSample, null);
            }
            // On reload, every other owner of the same path is rebound to the new loader through
            // bindSlot; the calling observer is skipped.
            SampleLoader previousSample = (SampleLoader)samples.put(samplePath, sample);
            if (reload && previousSample != null) {
                // tell the other owners of this path about the reloaded sample
                for (Iterator iterator = owners.keySet().iterator(); iterator.hasNext(); ) {
                    SampleSlotOwner otherObserver = (SampleSlotOwner)iterator.next();
                    if (otherObserver == observer || !samplePath.equals((String)owners.get(otherObserver))) {
                        continue;
                    }
                    otherObserver.bindSlot(sample, sampleInfo);
                }
            }
        }
        // Ownership is recorded last, so a thrown load leaves the observer with no path.
        owners.put(observer, samplePath);
        return sample;
    }

    /**
     * "song::kick.wav" gives "song". A path without "::" is reported through ErrorThrower.fail.
     */
    public static String getParentFilePath(String embeddedPath) {
        int i = embeddedPath.indexOf("::");
        if (i > -1) {
            return embeddedPath.substring(0, i);
        }
        ErrorThrower.fail("ERROR: Cannot extract ParentFilePath from '", embeddedPath, "'");
        return null;
    }

    public static void putTempSample(String embeddedPath, SampleLoader sample) {
        tempSamples.put(embeddedPath, sample);
    }

    /**
     * Re-prefixes embedded slot paths: "old::kick.wav" with "new" becomes "new::kick.wav". The old
     * path leaves samples once no owner holds it.
     */
    public static void updateEmbeddedPaths(SampleSlotOwner[] observers, String prefix) {
        for (SampleSlotOwner slotSettingsObserver : observers) {
            SampleEntry sampleInfo = slotSettingsObserver.getSlot();
            String oldPath = sampleInfo.sampleId;
            if (isEmbeddedPath(oldPath)) {
                String filePath = isEmbeddedPath(oldPath) ? stripEmbeddedPrefix(oldPath) : oldPath;
                String newPath = buildEmbeddedPath(filePath, prefix);
                if (!oldPath.equals(newPath)) {
                    registerEmbeddedSample(oldPath, newPath, slotSettingsObserver);
                    sampleInfo.sampleId = newPath;
                    if (!owners.containsValue(oldPath)) {
                        samples.remove(oldPath);
                    }
                }
            }
        }
    }

    /**
     * Aliases the first path's loader under the second when the second is free. A different,
     * unequal loader already there is reported as a conflict, and the owner is not moved.
     */
    public static void registerEmbeddedSample(String embeddedPath1, String embeddedPath2, SampleSlotOwner slotSettingsObserver) {
        SampleLoader samplePeak1 = (SampleLoader)samples.get(embeddedPath1);
        SampleLoader samplePeak2 = (SampleLoader)samples.get(embeddedPath2);
        if (samplePeak2 == null) {
            samples.put(embeddedPath2, samplePeak1);
        } else if ((samplePeak2 != samplePeak1) && (!samplePeak1.equals(samplePeak2))) {
            ErrorUtil.fail("**** CONFLICTING EMBEDDED SAMPLES **** There are multiple embedded samples with different content in the sample pool, but from the same path.");
            return;
        }
        owners.put(slotSettingsObserver, embeddedPath2);
    }

    public static void releaseOwner(SampleSlotOwner slotSettingsObserver) {
        clearOwner(slotSettingsObserver, false);
    }

    /**
     * Parks the removed loader only when cacheSample is set and the dirty flag was clear. The flag
     * is then set, even when the path is still shared.
     */
    public static void clearOwner(SampleSlotOwner slotSettingsObserver, boolean cacheSample) {
        if (owners.containsKey(slotSettingsObserver)) {
            String str = (String)owners.remove(slotSettingsObserver);
            if (!owners.containsValue(str)) {
                SampleLoader localSampleSettings = (SampleLoader)samples.remove(str);
                if ((cacheSample) && (!embedDirty)) {
                    putTempSample(str, localSampleSettings);
                }
            }
            if ((cacheSample) && (!embedDirty)) {
                embedDirty = true;
            }
        }
    }

    /**
     * Leaves tempSamples, the pending cache and the dirty flag untouched.
     */
    public static void reset() {
        owners = new HashMap();
        samples = new HashMap();
    }

    public static void clearPendingCache() {
        HashMap map;
        if (((map = pendingSamples) != null) && (embedPrefix != null)) {
            map.clear();
            pendingSamples = null;
            embedPrefix = null;
        }
    }

    /**
     * Overwrites any loader already under a parked path, and clears the dirty flag even when
     * nothing was parked.
     */
    public static void commitTempSamples() {
        if (tempSamples.size() > 0) {
            for (Iterator iterator = tempSamples.keySet().iterator(); iterator.hasNext(); ) {
                String str = (String)iterator.next();
                samples.put(str, (SampleLoader)tempSamples.get(str));
            }
            tempSamples.clear();
        }
        embedDirty = false;
    }

    public static String toEmbeddedPath(String filePath) {
        return buildEmbeddedPath(filePath, embedPrefix);
    }

    /**
     * An existing prefix is replaced: "a::x" with prefix "b" becomes "b::x", and so does plain
     * "x".
     */
    public static String buildEmbeddedPath(String filePath, String prefix) {
        return prefix + "::" + (isEmbeddedPath(filePath) ? stripEmbeddedPrefix(filePath) : filePath);
    }

    public static String stripEmbeddedPrefix(String embeddedPath) {
        int i = embeddedPath.indexOf("::");
        return i <= -1 ? embeddedPath : embeddedPath.substring(i + 2);
    }
}
