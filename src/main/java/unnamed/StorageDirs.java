/*
 * Resolves folders beneath a data root taken from AudioEngine.recordFile, creating them when
 * needed. getSubDir builds on getDataDir, getTempDir on getSubDir("temp/..."), and getOrCreateDir
 * on getTempDir. Each creation step creates a missing folder, checks again after a 200 ms sleep,
 * and throws ConfigException if it still does not exist. A plain file sitting at the name is
 * deleted and the lookup retried. The audioeditor folder holds files numbered 0, 1, 2... with the
 * folder extension and matching .mrk markers. The find, delete and unique-name methods scan from 0
 * up to the first missing number, so a gap hides every later file.
 */
package unnamed;

import java.io.File;

public abstract class StorageDirs {

    public static File getSynthPatternsDir() {
        return getSubDir("synthpatterns");
    }

    public static File getSynthPresetsDir() {
        return getSubDir("synthpresets");
    }

    public static File getAudioEditorDir(String fileName) {
        return getOrCreateDir(fileName, "audioeditor");
    }

    public static File getAutosaveDir(String fileName) {
        return getOrCreateDir(fileName, "autosave");
    }

    public static File getTempDir(String dirName) {
        return getSubDir("temp/" + dirName);
    }

    /**
     * The result is temp/<dirName>/<name> under the data folder. After a failed mkdirs only
     * existence is checked again, so the call succeeds if the folder shows up within the 200 ms.
     */
    public static File getOrCreateDir(String dirName, String name) {
        File dataDir = getTempDir(dirName);
        File dirFile = new File(dataDir.getAbsolutePath() + "/" + name);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                // Retry after a short delay
                ThreadUtils.sleepQuietly(200);
                if (!dirFile.exists()) {
                    throw new ConfigException(
                            "ERROR: could not create temp: " + name);
                }
            }
        } else if (!dirFile.isDirectory()) {
            // File exists, but it is not a directory. Try to delete it.
            if (dirFile.delete()) {
                // Recursion recreates the folder once the blocking file is gone. It repeats only
                // if a file appears again at that path.
                return getOrCreateDir(dirName, name);
            } else {
                ErrorThrower.fail("Error: There is a file " +
                                "named temp:'",
                        name, "' which cannot be deleted!");
                // Reached if ErrorThrower.fail returns, so callers must handle null here.
                return null;
            }
        }
        return dirFile;
    }

    /** The app's private database folder, /data/data/<package>/databases. */
    public static File getDatabaseDir(String packageName) {
        // Only the path is built; nothing is created or checked for existence.
        return new File(android.os.Environment.getDataDirectory(), "data/" + packageName + "/databases");
    }

    public static File getTempRootDir() {
        return getSubDir("temp");
    }

    /**
     * Any failure to create the marker file is swallowed, and the folder is returned to callers
     * either way.
     */
    public static void createNoMediaFile(File dir) {
        // Create a .nomedia file so that the samples are not added to the device MediaStore.
        File noMediaFile = new File(dir.getAbsolutePath() + "/" +
                ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception ignored) {
                return;
            }
        }
    }

    /**
     * Compares whole absolute paths, so nameA and nameB must be absolute paths to count as kept. A
     * null name matches nothing, and every other entry, folders included, is deleted.
     */
    public static void deleteOtherFiles(String dirName, String nameA, String nameB) {
        File dataDir = getAudioEditorDir(dirName);
        File[] files = dataDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            String path = files[i].getAbsolutePath();
            if (!(nameA != null && path.equals(nameA)) &&
                    !(nameB != null && path.equals(nameB))) {
                ResourceIO.deleteResource(path, false);
            }
        }
    }

    /**
     * Clears the whole numbered sequence from 0, then the orig.mrk marker.
     */
    public static void deleteMarkerFile(String dirName) {
        deleteNumberedFiles(dirName, 0);
        // Delete also the marker file
        String dataName = getAudioEditorDir(dirName).getAbsolutePath() + "/";
        String markerPath = dataName.concat("orig.mrk");
        File markerFile = new File(markerPath);
        if (markerFile.exists()) {
            ResourceIO.deleteResource(markerPath, false);
        }
    }

    /**
     * The marker for index i is deleted before checking for data file i. The scan therefore also
     * removes the .mrk one index past the last data file. Example: with startIndex 2 and data
     * files 2 and 3, it deletes 2.mrk, 2, 3.mrk, 3 and 4.mrk, then stops.
     */
    public static void deleteNumberedFiles(String dirName, int startIndex) {
        String dataName = getAudioEditorDir(dirName).getAbsolutePath() + "/";
        String ext = SampleFiles.getFolderExtension(16);
        for (int i = startIndex; ; i++) {
            String markerPath = dataName + String.valueOf(i) +
                    ".mrk";
            File markerFile = new File(markerPath);
            if (markerFile.exists()) {
                ResourceIO.deleteResource(markerPath, false);
            }
            String nextName = dataName + String.valueOf(i) + ext;
            File nextFile = new File(nextName);
            if (!nextFile.exists()) {
                break;
            }
            ResourceIO.deleteResource(nextName, false);
        }
    }

    /**
     * Every entry in the autosave folder is deleted, passing true where the audioeditor deletes
     * pass false.
     */
    public static void deleteAutosaves(String dirName) {
        File autosaveDir = getAutosaveDir(dirName);
        File[] files = autosaveDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            ResourceIO.deleteResource(files[i].getAbsolutePath(), true);
        }
    }

    /**
     * Deletes every entry in temp/<dirName> except the autosave folder, so the audioeditor folder
     * goes too. getAutosaveDir creates the autosave folder before the listing, so it is always
     * present and skipped.
     */
    public static void deleteOldAutosaves(String dirName) {
        File dataDir = getTempDir(dirName);
        String autosavePath = getAutosaveDir(dirName).getAbsolutePath();
        File[] files = dataDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            String path = files[i].getAbsolutePath();
            if (!path.equals(autosavePath)) {
                ResourceIO.deleteResource(path, true);
            }
        }
    }

    public static File getExportDir() {
        return getSubDir("export");
    }

    public static File getSpSynthPresetsDir() {
        return getSubDir("spsynthpresets");
    }

    /**
     * The folder comes from AudioEngine.recordFile. If that is null, ErrorUtil.fail is called and
     * null is returned, and every getSubDir caller would then fail on getAbsolutePath.
     */
    public static File getDataDir() {
        File result = AudioEngine.recordFile;
        if (result == null) {
            ErrorUtil.fail("Error: The dataDir is not defined!");
            return null;
        }
        if (!result.exists()) {
            if (!result.mkdirs()) {
                // Retry after a short delay
                ThreadUtils.sleepQuietly(200);
                if (!result.exists()) {
                    throw new ConfigException("ERROR: could not create dataDir '" +
                            result.getAbsolutePath() + "'");
                }
            }
        } else if (!result.isDirectory()) {
            // File exists, but it is not a directory. Try to delete it.
            if (result.delete()) {
                return getDataDir();
            } else {
                ErrorUtil.fail("Error: There is a file with the " +
                        "dataDirName which cannot be deleted!");
                return null;
            }
        }
        return result;
    }

    /**
     * The name may contain "/", as getTempDir uses, because mkdirs also creates the missing parent
     * folders.
     */
    public static File getSubDir(String name) {
        File dataDir = getDataDir();
        File dirFile = new File(dataDir.getAbsolutePath() + "/" + name);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                // Retry after a short delay
                ThreadUtils.sleepQuietly(200);
                if (!dirFile.exists()) {
                    throw new ConfigException(
                            "ERROR: could not create " + name);
                }
            }
        } else if (!dirFile.isDirectory()) {
            // File exists, but it is not a directory. Try to delete it.
            if (dirFile.delete()) {
                return getSubDir(name);
            } else {
                ErrorThrower.fail("Error: There is a file " +
                                "named '",
                        name, "' which cannot be deleted!");
                return null;
            }
        }
        return dirFile;
    }

    public static File getUserSamplesDir() {
        File userSamplesDir = getSubDir("usersamples");
        // Called on every lookup, but the marker is only created if it does not already exist.
        createNoMediaFile(userSamplesDir);
        return userSamplesDir;
    }

    public static File getGprdProjectsDir() {
        return getSubDir("gprdprojects");
    }

    public static File getGprdScenesDir() {
        return getSubDir("gprdscenes");
    }

    public static File getMidiExportDir() {
        return getSubDir("midiexport");
    }

    public static File getMidiSettingsDir() {
        return getSubDir("midisettings");
    }

    /**
     * Returns the numbered file that follows orig. If orig equals origFile, it returns file 0.
     * Example: with files 0, 1 and 2, and orig being file 1's path, file 2's path is returned.
     * When orig is the last file, or file 0 is missing, the first missing index gives null.
     */
    public static String findExistingFile(String dirName, String orig, String origFile) {
        String dataName = getAudioEditorDir(dirName).getAbsolutePath() + "/";
        String ext = SampleFiles.getFolderExtension(16);
        boolean firstOne = true;
        boolean origFound = false;
        for (int i = 0; ; i++) {
            String nextName = dataName + String.valueOf(i) + ext;
            File nextFile = new File(nextName);
            if (!nextFile.exists()) {
                return null;
            }
            if (firstOne) {
                firstOne = false;
                if (orig.equals(origFile)) {
                    return nextName;
                }
                if (orig.equals(nextName)) {
                    origFound = true;
                }
            } else {
                if (origFound) {
                    return nextName;
                }
                if (orig.equals(nextName)) {
                    origFound = true;
                }
            }
        }
    }

    /**
     * Creates the first unused integer-named folder under temp/<dirName>, such as 0, then 1. The
     * mkdir result is not checked.
     */
    public static File createNewDir(String dirName) {
        String dataName = getTempDir(dirName).getAbsolutePath() + "/";
        for (int i = 0; ; i++) {
            String nextName = dataName + String.valueOf(i);
            File nextFile = new File(nextName);
            if (!nextFile.exists()) {
                nextFile.mkdir();
                return nextFile;
            }
        }
    }

    /**
     * Returns the first missing numbered path. If orig is met on the way, every later numbered
     * file is deleted, so the result is the index right after orig. Example: with files 0 to 4 and
     * orig at 2, files 3 and 4 are deleted and the 3 path is returned.
     */
    public static String getUniqueFileName(String dirName, String orig) {
        String dataName = getAudioEditorDir(dirName).getAbsolutePath() + "/";
        String ext = SampleFiles.getFolderExtension(16);
        for (int i = 0; ; i++) {
            String nextName = dataName + String.valueOf(i) + ext;
            File nextFile = new File(nextName);
            if (!nextFile.exists()) {
                return nextName;
            }
            if (orig.equals(nextName)) {
                // Delete all files numbered after this one
                deleteNumberedFiles(dirName, i + 1);
            }
        }
    }

    public static File getPatternSetsDir() {
        return getSubDir("patternsets");
    }

    public static File getPatternsDir() {
        return getSubDir("patterns");
    }

    /**
     * Steps back one in the numbered sequence: file i gives file i - 1, and file 0 gives origFile.
     * An orig not found before the first gap gives null.
     */
    public static String findPreviousFile(String dirName, String orig, String origFile) {
        if (orig.equals(origFile)) {
            // Orig has already the lowest number and thus there's no previous file
            return null;
        }
        String dataName = getAudioEditorDir(dirName).getAbsolutePath() + "/";
        String ext = SampleFiles.getFolderExtension(16);
        for (int i = 0; ; i++) {
            String currPath = dataName + String.valueOf(i) + ext;
            File nextFile = new File(currPath);
            if (!nextFile.exists()) {
                return null;
            }
            if (orig.equals(currPath)) {
                if (i == 0) {
                    return origFile;
                } else {
                    return dataName + String.valueOf(i - 1) + ext;
                }
            }
        }
    }

    public static File getRhythmPatternsDir() {
        return getSubDir("rhythmpatterns");
    }

    public static File getRootDir() {
        // Unlike getDataDir, this folder is neither created nor checked on disk.
        File result = AudioEngine.playFile;
        if (result == null) {
            ErrorUtil.fail("Error: The rootDir is not defined!");
            return null;
        }
        return result;
    }

    public static File getSpSoundSetsDir() {
        return getSubDir("spsoundsets");
    }

    public static File getSamplePacksDir() {
        // Like getUserSamplesDir, this adds a .nomedia marker on each lookup.
        File samplePacksDir = getSubDir("samplepacks");
        createNoMediaFile(samplePacksDir);
        return samplePacksDir;
    }

    public static File getSoundSetsDir() {
        return getSubDir("soundsets");
    }
}
