/*
 * Maps resource paths to either packaged assets or plain files, and offers reading, listing,
 * copying and writing on top. Subclasses supply resolvePath, which turns a path into a key. A key
 * starting with "assets:" has those seven characters stripped and goes to listAssets or openAsset;
 * any other key is used as a file-system path. Several methods rethrow I/O failures as
 * RuntimeException, while isResourceMissing and getResourceSize turn any failure into true or 0.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ResourceLoader {
    /** Decodes nothing: a text's bytes are handed back as stored, so hidden texts stay encoded. */
    public byte[] decode(String text) {
        return text.getBytes();
    }

    /**
     * Returns either an "assets:"-prefixed key or a file-system path, as the callers below expect.
     */
    public abstract String resolvePath(String key);

    /** Asset-root-relative listing for "assets:" keys (after prefix strip). */
    public abstract String[] listAssets(String rel) throws IOException;

    /**
     * Asset keys go to listAssets, anything else to File.list, which gives null for a path that is
     * not a readable directory. An IOException becomes a RuntimeException.
     */
    public String[] listResources(String resourcePath) {
        try {
            String key = resolvePath(resourcePath);

            if (key.startsWith("assets:"))
                return listAssets(key.substring(7));

            return listDirectory(key);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Uses the same routing as listResources, and the caller owns the returned stream and must
     * close it. A missing file surfaces as a RuntimeException wrapping FileNotFoundException.
     */
    public DataInputStream openResource(String resourcePath) {
        try {
            String key = resolvePath(resourcePath);

            InputStream in;

            if (key.startsWith("assets:"))
                in = openAsset(key.substring(7));
            else
                in = openFile(key);

            return new DataInputStream(new BufferedInputStream(in));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The path passed in is relative to the asset root, i.e. the key with "assets:" removed.
     */
    public abstract InputStream openAsset(String assetRel) throws IOException;

    /**
     * For example "assets:img/a.png" gives "img/a.png"; file keys come back unchanged.
     */
    public String getFilePath(String resourcePath) {
        String key = resolvePath(resourcePath);

        return key.startsWith("assets:") ? key.substring(7) : key;
    }

    /**
     * Overwrites the target in 16 KB chunks. The directory test looks at the unresolved from, so
     * only a from that itself starts with "assets:" gets the asset check.
     */
    public void copyFile(String from, String to) {
        // an asset that cannot be opened is treated as a directory
        boolean isDirectory = from.startsWith("assets:") ? isResourceMissing(from) : new File(from).isDirectory();

        // The copy is skipped if ErrorThrower.fail returns.
        if (isDirectory) {
            ErrorThrower.fail("ERROR: '", from, "' is a directory! Use copyResource instead!");
            return;
        }

        DataInputStream in = openResource(from);
        DataOutputStream out = openFileOutput(to, false);

        try {
            final int bufSize = 16384;
            byte[] buf = new byte[bufSize];
            int r = 0;

            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
            }

            in.close();
            out.close();
        } catch (IOException ex) {
            ThrowHelper.throwRuntime("ERROR: Could not copy FileResource '", from, "' to '", to, "'!", ex);
        }
    }

    /** Keys are resolved first; an asset folder is one that lists entries. */
    public boolean isDirectory(String path) {
        // listResources resolves the same path again, so an asset folder with no entries counts as
        // not a directory.
        String key = resolvePath(path);
        if (!key.startsWith("assets:")) return new File(key).isDirectory();
        String[] entries = listResources(path);
        return entries != null && entries.length > 0;
    }

    /**
     * readStreamBytes also closes the stream.
     */
    public byte[] readResourceBytes(String resourcePath) {
        return readStreamBytes(openResource(resourcePath));
    }

    /**
     * Drains an {@link InputStream} fully into a byte[] and closes it.
     */
    public static byte[] readStreamBytes(InputStream inStream) {
        byte[] data;

        try {
            int offset = 0;
            // The stream is read in chunks until it reports end (-1), whatever available() says.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];

            for (int i; (i = inStream.read(chunk)) >= 0; ) {
                buffer.write(chunk, 0, i);
                offset += i;
            }

            data = buffer.toByteArray();
            int size = data.length;

            if (offset < size)
                throw new IOException("Could not completely read inputStream.");

            inStream.close();

            return data;
        } catch (IOException e) {
            throw new RuntimeException("ERROR: Could not load bytes from inStream.", e);
        }
    }

    /**
     * Reports available() on the freshly opened buffered stream rather than a count read to the
     * end. Any failure, including a missing resource, gives 0, and the finally block closes the
     * stream.
     */
    public long getResourceSize(String resourcePath) {
        InputStream inStream = null;

        try {
            inStream = openResource(resourcePath);

            long size = inStream.available();

            return size;
        } catch (Exception ex) {
            return 0L;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Opening is the test: any exception from resolving or opening gives true. Otherwise the
     * non-null stream is closed again and false results.
     */
    public boolean isResourceMissing(String resourcePath) {
        InputStream inStream = null;

        try {
            inStream = openResource(resourcePath);

            return (inStream == null);
        } catch (Exception ex) {
            return true;
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Lists the directory contents of a file path.
     */
    public static String[] listDirectory(String filePath) {
        // File.list gives bare names in no guaranteed order.
        File dir = new File(filePath);

        return dir.list();
    }


    /**
     * Writes all bytes to a file.
     */
    public static void writeBytes(byte[] data, String filePath) {
        try {
            // append is false, so an existing file is truncated.
            OutputStream outStream = openFileOutput(filePath, false);

            outStream.write(data, 0, data.length);
            outStream.close();
        } catch (IOException e) {
            throw new RuntimeException("ERROR: Could not write bytes to outStream.", e);
        }
    }

    /**
     * Copies an {@link InputStream} into a file and closes both streams.
     */
    public static void copyStreamToFile(InputStream inStream, String filePath) {
        try {
            OutputStream outStream = openFileOutput(filePath, false);

            final int bufSize = 16384;
            byte[] buf = new byte[bufSize];
            int b = 0;

            // Copies 16 KB at a time until read reports the end.
            while ((b = inStream.read(buf)) > 0)
                outStream.write(buf, 0, b);

            inStream.close();
            outStream.close();
        } catch (IOException ex) {
            throw new RuntimeException("ERROR: Could not write inStream to outStream.", ex);
        }
    }

    /**
     * FileNotFoundException is left to the caller; openResource wraps it.
     */
    public static InputStream openFile(String filePath) throws FileNotFoundException {
        File file = new File(filePath);

        return new FileInputStream(file);
    }

    /**
     * append true adds to the end of an existing file, false truncates it. If the file cannot be
     * opened, the path goes to ErrorThrower.fail and null is returned if that call returns.
     */
    public static DataOutputStream openFileOutput(String path, boolean append) {
        File file = new File(path);
        FileOutputStream fout;

        try {
            fout = new FileOutputStream(file, append);
        } catch (FileNotFoundException ex) {
            ErrorThrower.fail("Unable to create/access file for writing: '", path, "'.");

            return null;
        }

        return new DataOutputStream(new BufferedOutputStream(fout));
    }
}
