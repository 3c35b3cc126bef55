/*
 * Copies, moves, deletes and renames files and directory trees, and opens buffered streams on
 * file-system paths or on class-path resources marked with a "classpath:" prefix. copyResource
 * walks directories recursively and hands each plain file to copyFile. copyFile reads through
 * openResource and writes through openOutputStream. moveResource is copyResource followed by a
 * recursive delete. Failures go to the error helper classes or raise a RuntimeException.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ResourceIO {

    /**
     * Copy file.
     *
     * @param sourcePath the source file
     * @param destPath   the destination file
     */
    public static void copyFile(String sourcePath, String destPath) {
        File source = new File(sourcePath);

        // Only plain files are copied here; a directory path is refused and reported through the
        // error helper.
        if (!source.isDirectory()) {
            // A source that starts with classpath: is read from the class path, so bundled
            // resources can be copied too. The destination is opened with append false, so an
            // existing file is truncated.
            InputStream in = openResource(sourcePath);
            OutputStream out = openOutputStream(destPath, false);

            byte buffer[] = new byte[16 * 1024];

            int nrOfBytes;

            try {
                // read returns -1 at end of stream; the loop also stops on a zero-byte read. Each
                // chunk is at most 16 KiB.
                while ((nrOfBytes = in.read(buffer)) > 0) {
                    out.write(buffer, 0, nrOfBytes);
                }

                in.close();
                out.close();
            } catch (IOException ex) {
                CauseErrorThrower.fail("ERROR: Could not copy FileResource '", sourcePath, "' to '", destPath, "'!", ex);
            }
        } else {
            ErrorThrower.fail("ERROR: '", sourcePath, "' is a directory! " + "Use copyResource instead!");
        }
    }

    /**
     * Copy resource.
     *
     * @param sourcePath the source file/directory
     * @param destPath   the destination file/directory
     */
    public static void copyResource(String sourcePath, String destPath) {
        File source = new File(sourcePath);

        // A directory is mirrored: the destination directory is created if absent, then each child
        // is copied under the same name, recursing into subdirectories.
        if (source.isDirectory()) {
            File dest = new File(destPath);

            // An existing destination is reused. mkdir creates only the last level, so the parent
            // of destPath must already exist.
            if (!dest.exists() && !dest.mkdir()) {
                throw new RuntimeException("ERROR: Could not copy Resource '" + sourcePath + "' to '" + destPath + "'!");
            }

            String contents[] = source.list();

            for (int i = 0; i < contents.length; i++) {
                copyResource(sourcePath + "/" + contents[i],
                        destPath + "/" + contents[i]);
            }
        } else {
            copyFile(sourcePath, destPath);
        }
    }

    /**
     * Delete resource.
     *
     * @param filePath  the resource file/directory
     * @param recursive if true, also remove all subdirectories
     */
    public static void deleteResource(String filePath, boolean recursive) {
        File file = new File(filePath);

        // Children are removed before the directory itself, because File.delete fails on a
        // non-empty directory.
        if (file.isDirectory()) {
            String contents[] = file.list();

            for (int i = 0; i < contents.length; i++) {
                // Without recursive, the first child found stops the call and the directory stays.
                // An empty directory skips the loop and is deleted.
                if (recursive) {
                    deleteResource(file + "/" + contents[i], recursive);
                } else {
                    ErrorUtil.fail("ERROR: The directory is not empty! Use the recursive flag to delete recursively!");
                    return;
                }
            }
        }

        // File.delete returns false instead of throwing when it cannot remove the entry.
        if (!file.delete()) {
            ErrorThrower.fail("ERROR: Could not delete resource '", filePath, "'!");
        }
    }

    public static boolean isClasspathResource(String resourceName) {
        return resourceName.startsWith("classpath:");
    }

    public static void moveResource(String sourcePath, String destPath) {
        // The source is removed, recursively, only after copyResource returns.
        copyResource(sourcePath, destPath);
        deleteResource(sourcePath, true);
    }

    public static InputStream openResource(String resourceName) {
        boolean isClasspathFile = isClasspathResource(resourceName);
        // Example: "classpath:sounds/a.wav" loads sounds/a.wav through the class loader, while
        // "/data/a.wav" opens that file directly; either stream is wrapped in a buffer.
        InputStream baseStream = isClasspathFile ? openClasspathStream(resourceName) : openFileStream(resourceName);
        return new BufferedInputStream(baseStream);
    }

    public static InputStream openFileStream(String path) {
        File requestedFile = new File(path);
        try {
            return new FileInputStream(requestedFile);
        } catch (FileNotFoundException ex) {
            // null is returned only if the call to fail returns normally.
            ErrorThrower.fail("Unable to load file '", path, "' from absolute path. File does not exist.");
            return null;
        }
    }

    public static InputStream openClasspathStream(String path) {
        String normalizedPath = normalizeResourcePath(path);
        ClassLoader cl = ResourceIO.class.getClassLoader();
        // getResourceAsStream expects slash-separated names without the prefix, and
        // normalizeResourcePath supplies them in that form.
        InputStream in = cl.getResourceAsStream(normalizedPath);
        if (in == null) {
            ErrorThrower.fail("Unable to load file '", normalizedPath, "' from classpath. InputStream is null.");
            return null;
        } else {
            return in;
        }
    }

    public static OutputStream openOutputStream(String path, boolean append) {
        File requestedFile = new File(path);
        FileOutputStream fos;
        try {
            // With append false an existing file is truncated; with true, writes go after its
            // current end. A missing file is created.
            fos = new FileOutputStream(requestedFile, append);
        } catch (FileNotFoundException ex) {
            ErrorThrower.fail("Unable to create/access file for writing: '", path, "'.");
            return null;

        }

        return new BufferedOutputStream(fos);
    }

    public static String normalizeResourcePath(String resourcePath) {
        // A null path passes through as null.
        if (resourcePath == null) return null;
        // Example: "classpath:a\b.txt" becomes "a/b.txt"; the regex pattern matches one literal
        // backslash.
        String result = resourcePath.startsWith("classpath:") ? resourcePath.substring("classpath:".length()) : resourcePath;
        return result.replaceAll("\\\\", "/");
    }

    /**
     * Renames a resource.
     *
     * @param sourcePath      the path (relative or absolute) of the file
     * @param destinationPath the new path (relative or absolute) of the file
     */
    public static void renameResource(String sourcePath, String destinationPath) {
        File source = new File(sourcePath);
        File dest = new File(destinationPath);
        // renameTo reports failure by returning false rather than by throwing, so the result is
        // checked here.
        if (!source.renameTo(dest)) {
            throw new RuntimeException("ERROR: Could not rename resource '" + sourcePath + "' to '" + destinationPath + "'!");
        }
    }
}
