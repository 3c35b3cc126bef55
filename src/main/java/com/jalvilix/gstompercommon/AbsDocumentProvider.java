/*
 * Publishes the app's sample folders to the Storage Access Framework as a single document root. A
 * document id is a path relative to the directory from getRootDir, with each "/" written as
 * "%XX%"; ids starting with "assets:" stand for packaged assets rather than files. Queries turn
 * ids into paths with toAbsolutePath, pick the owning type with findTypeIndex and emit one row per
 * entry through includeFile. Write operations change files through ResourceIO and then notify the
 * affected parent's URI. onCreate must run before anything else, because it fills typeIds, the
 * ids, the authority and the labels that the other methods read.
 */
package com.jalvilix.gstompercommon;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.AudioEngine;
import unnamed.SampleFiles;
import unnamed.LocaleConstants;
import unnamed.ResourceIO;
import unnamed.ServiceHolder;
import unnamed.StorageDirs;
import unnamed.StringIds;
import unnamed.ThreadUtils;

public abstract class AbsDocumentProvider extends android.provider.DocumentsProvider {

    /**
     * Default root columns, used when the framework passes a null projection; queryRoots fills
     * exactly these seven.
     */
    public static final String[] ROOT_PROJECTION = new String[]{
            DocumentsContract.Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_ICON,
            DocumentsContract.Root.COLUMN_TITLE,
            DocumentsContract.Root.COLUMN_SUMMARY,
            DocumentsContract.Root.COLUMN_MIME_TYPES,
            DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_DOCUMENT_ID,
    };
    public static final String[] DOCUMENT_PROJECTION = new String[]{
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_ICON,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SUMMARY,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
    };

    /**
     * Used only to build document URIs for change notifications; onCreate sets it to the root's
     * authority plus ".docs".
     */
    public String authority;
    public String rootId;
    public String rootDocumentId;
    public String rootTitle;
    public int rootIcon;
    public String mimeTypes;
    public String appName;
    public String appShortName;
    /**
     * Type ids served by this root, taken from getRootInfo in onCreate; every scan, search and
     * type lookup walks this array.
     */
    public int[] typeIds;
    /**
     * Filled once by the first root listing in queryChildDocuments, then reused: whether any type
     * folder is a file-system path, and whether any is an asset path.
     */
    public boolean typesScanned = false;
    public boolean hasFileTypes = false;
    public boolean hasAssetTypes = false;

    /**
     * Rows from queryRecentDocuments are served from recentDocs for 10 seconds after
     * recentTimestamp, so recent files changed inside that window do not show up until it expires.
     */
    public long recentTimestamp = 0L;
    public TypedFile[] recentDocs = null;

    public static class RootInfo {
        public String authority;
        public int iconRes;
        public int[] typeIds;
    }

    /**
     * A File that carries the type id of the folder it was found under; recents sort ties by this
     * id and includeFile uses it for labels and flags.
     */
    public static class TypedFile extends File {

        public int type;

        public TypedFile(String path, int type) {
            super(path);
            this.type = type;
        }
    }

    /**
     * Asset ids pass through unchanged; any other id is joined to the root directory and must stay
     * under it after normalizing.
     */
    public static String toAbsolutePath(String documentId) {
        String rootPath = getRootDir();
        documentId = unescapeId(documentId);
        if (documentId.startsWith("assets:")) return documentId;
        return requireUnderRoot(SampleFiles.joinPath(rootPath, documentId));
    }

    /**
     * Throws IllegalArgumentException when the normalized path leaves the root. With root /d/play,
     * the path /d/play/a/../../etc normalizes to /d/etc and throws, while /d/play/a/../b becomes
     * /d/play/b and passes. The original, unnormalized string is what gets returned.
     */
    private static String requireUnderRoot(String path) {
        if (path.startsWith("assets:")) return path;
        Path root = Paths.get(getRootDir()).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(root)) {
            throw new IllegalArgumentException("ERROR: Document outside of root");
        }
        return path;
    }

    public static String unescapeId(String documentId) {
        return documentId.replaceAll("%XX%", "/");
    }

    /**
     * Backslashes become "/" on both sides before comparing. The root prefix is stripped only if
     * the path starts with it: with root /d/play, /d/play/Kits/a.wav gives "Kits%XX%a.wav", while
     * /x/y is escaped whole as "%XX%x%XX%y".
     */
    public static String toDocumentId(String absolutePath) {
        if (!absolutePath.startsWith("assets:")) {
            String rootPath = getRootDir() + "/";
            rootPath = rootPath.replaceAll("\\\\", "/");
            absolutePath = absolutePath.replaceAll("\\\\", "/");
            if (absolutePath.indexOf(rootPath) == 0) {
                absolutePath = absolutePath.substring(rootPath.length());
            }
        }
        return escapeId(absolutePath);
    }

    // Document ids encode path separators as "%XX%"
    public static String escapeId(String documentId) {
        return documentId.replaceAll("/", "%XX%");
    }

    /**
     * Polls every 200 ms, with no time limit, until AudioEngine.recordFile and
     * ServiceHolder.eventBus are both set, so the calling thread blocks until then.
     */
    public static String getCacheDir() {
        while (AudioEngine.recordFile == null || ServiceHolder.eventBus == null) {
            ThreadUtils.sleepQuietly(200L);
        }
        String cacheDir = StorageDirs.getDataDir().getAbsolutePath();
        return cacheDir;
    }

    /**
     * Waits like getCacheDir, but for AudioEngine.playFile. It re-reads that field on each pass,
     * because the local copy would otherwise never see it being set.
     */
    public static String getRootDir() {
        File playFile = AudioEngine.playFile;
        while (playFile == null || ServiceHolder.eventBus == null) {
            ThreadUtils.sleepQuietly(200L);
            playFile = AudioEngine.playFile;
        }
        StorageDirs.getDataDir().getAbsolutePath();
        return playFile.getAbsolutePath();
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection
                : ROOT_PROJECTION);

        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(DocumentsContract.Root.COLUMN_ROOT_ID, rootId);
        row.add(DocumentsContract.Root.COLUMN_ICON, rootIcon);
        row.add(DocumentsContract.Root.COLUMN_TITLE, rootTitle);
        row.add(DocumentsContract.Root.COLUMN_SUMMARY, null);
        row.add(DocumentsContract.Root.COLUMN_MIME_TYPES, mimeTypes);
        // These flags are what make the framework call queryRecentDocuments, querySearchDocuments,
        // createDocument and isChildDocument on this provider.
        row.add(DocumentsContract.Root.COLUMN_FLAGS,
                DocumentsContract.Root.FLAG_LOCAL_ONLY
                        | DocumentsContract.Root.FLAG_SUPPORTS_RECENTS
                        | DocumentsContract.Root.FLAG_SUPPORTS_SEARCH
                        | DocumentsContract.Root.FLAG_SUPPORTS_CREATE
                        | DocumentsContract.Root.FLAG_SUPPORTS_IS_CHILD);
        row.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, rootDocumentId);
        return result;
    }

    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection) throws FileNotFoundException {
        // A cached result is rebuilt through includeFile, so each file's size and modification
        // time are read fresh; only the list and its order are reused.
        if (recentDocs != null && (System.currentTimeMillis() - recentTimestamp) < 10*1000L) {
            final MatrixCursor result = new MatrixCursor(projection != null ? projection
                    : DOCUMENT_PROJECTION);
            for (TypedFile f : recentDocs) {
                String p = f.getAbsolutePath();
                String name = SampleFiles.getFileName(p);
                includeFile(result, p, name, f.type);
            }
            return result;
        }
        ArrayList<TypedFile> files = new ArrayList<TypedFile>();
        // Only file-system type folders are walked, so asset entries never appear among recent
        // documents.
        for (int idx = 0; idx < typeIds.length; idx++) {
            int id = typeIds[idx];
            String path = SampleFiles.getFolderPath(id);
            if (SampleFiles.isFileSystemPath(path)) {
                collectRecentFiles(path, id, files);
            }
        }
        TypedFile[] arr = new TypedFile[files.size()];
        files.toArray(arr);
        // Newest first. Files with the same modification time are ordered by ascending type id, so
        // a 1000 ms file of type 2 comes before a 1000 ms file of type 5.
        Arrays.sort(arr, new Comparator() {
            public int compareByRecency(TypedFile lhs, TypedFile rhs) {
                final long lastModifiedLhs = lhs.lastModified();
                final long lastModifiedRhs = rhs.lastModified();
                if (lastModifiedLhs > lastModifiedRhs) {
                    return -1;
                } else if (lastModifiedLhs < lastModifiedRhs) {
                    return 1;
                } else {
                    return lhs.type < rhs.type ? -1 : lhs.type > rhs.type ? 1 : 0;
                }
            }
            @Override
            public int compare(Object o1, Object o2) {
                return compareByRecency((TypedFile) o1, (TypedFile) o2);
            }
        });
        MatrixCursor result = new MatrixCursor(projection != null ? projection
                : DOCUMENT_PROJECTION);
        // Only the 64 most recently modified files are returned
        int max = files.size();
        if (max > 64) {
            max = 64;
        }
        TypedFile[] keep = new TypedFile[max];
        for (int idx = 0; idx < max; idx++) {
            TypedFile f = arr[idx];
            keep[idx] = f;
            String p = f.getAbsolutePath();
            String name = SampleFiles.getFileName(p);
            includeFile(result, p, name, f.type);
        }
        // Only the returned, capped entries are cached, together with the time they were built.
        recentDocs = keep;
        recentTimestamp = System.currentTimeMillis();
        return result;
    }

    /**
     * Walks folderPath depth-first. Entries from the listSamples 21 listing are recursed into, and
     * entries from the 23 listing are appended as TypedFile with the given typeId, which is
     * inherited unchanged by all descendants.
     */
    public void collectRecentFiles(String folderPath, int typeId, ArrayList<TypedFile> files) {
        String[] arr = SampleFiles.listSamples(folderPath, 21);
        String[] targets = SampleFiles.listSamples(folderPath, 23);
        for (String folderName : arr) {
            String path = SampleFiles.joinPath(folderPath, folderName);
            collectRecentFiles(path, typeId, files);
        }
        for (String fileName : targets) {
            String path = SampleFiles.joinPath(folderPath, fileName);
            files.add(new TypedFile(path, typeId));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal signal) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder, signal);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection)
            throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection
                : DOCUMENT_PROJECTION);

        int type = findTypeIndex(documentId);
        // A null filename makes includeFile work out the display name from the path itself.
        includeFile(result, toAbsolutePath(documentId), null, type);
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection,
            String sortOrder) throws FileNotFoundException {
        final MatrixCursor result = new MatrixCursor(projection != null ? projection
                : DOCUMENT_PROJECTION);

        String fullPath = toAbsolutePath(parentDocumentId);
        int typeId = findTypeIndex(parentDocumentId);

        boolean mustExist = false;
        File file = null;
        boolean isDirectory = false;
        boolean found = true;
        // For file-system paths, a missing entry throws FileNotFoundException. For asset paths,
        // found stays true and the directory test comes from eventBus.isResourceMissing.
        if (SampleFiles.isFileSystemPath(fullPath)) {
            file = new File(fullPath);
            isDirectory = file.isDirectory();
            found = file.exists();
            // A notification URI is set only for existing file-system folders inside a known type,
            // so the root listing and asset folders are never refreshed by notifyChange.
            mustExist = typeId != -999;
        } else {
            isDirectory = ServiceHolder.eventBus.isResourceMissing(fullPath);
        }
        if (!found) {
            throw new FileNotFoundException("ERROR: Directory not found");
        }
        if (!isDirectory) {
            throw new FileNotFoundException("ERROR: Directory not found : File with the same name found instead");
        }
        if (mustExist) {
            Uri parentUri = DocumentsContract.buildDocumentUri(authority,
                    parentDocumentId);
            ContentResolver cr = getContext().getContentResolver();
            result.setNotificationUri(cr, parentUri);
        }

        String[] files, targets;
        // -999 means the id matches no known type: list the type folders of the root
        if (typeId == -999) {
            if (!typesScanned) {
                boolean hasLocal = false, hasAssets = false;
                for (int id : typeIds) {
                    String path = SampleFiles.getFolderPath(id);
                    if (SampleFiles.isFileSystemPath(path)) {
                        hasLocal = true;
                    } else {
                        hasAssets = true;
                    }
                }
                typesScanned = true;
                hasFileTypes = hasLocal;
                hasAssetTypes = hasAssets;
            }
            ArrayList<String> list = new ArrayList<String>();
            if (hasFileTypes) {
                String[] arr = SampleFiles.listSamples(fullPath, 21);
                // A file-system folder is listed only if "rootDocumentId/name", escaped, resolves
                // to a type; folders matching no type folder are hidden from the root.
                String rootPath = rootDocumentId + "/";
                for (String folderName : arr) {
                    String path = escapeId(rootPath + folderName);
                    int id = findTypeIndex(path);
                    if (id != -999) {
                        list.add(folderName);
                    }
                }
            }
            if (hasAssetTypes) {
                String[] arr = SampleFiles.listSamples("assets:", 21);
                for (String folderName : arr) {
                    String path = SampleFiles.joinPath("assets:", folderName);
                    int id = findTypeIndex(escapeId(path));
                    if (id != -999) {
                        // Asset entries keep their full "assets:" path so the loop below can
                        // recognise them, show them without the prefix and skip joining them to
                        // fullPath.
                        list.add(path);
                    }
                }
            }
            int max = list.size();
            files = new String[max];
            list.toArray(files);
            // The root holds only type folders and never lists loose files.
            targets = new String[0];
        } else {
            files = SampleFiles.listSamples(fullPath, 21);
            targets = SampleFiles.listSamples(fullPath, 23);
        }
        for (String folderName : files) {
            if (typeId == -999 && folderName.startsWith("assets:")) {
                includeFile(result, folderName, folderName.substring("assets:".length()), typeId);
            } else {
                String path = SampleFiles.joinPath(fullPath, folderName);
                includeFile(result, path, folderName, typeId);
            }
        }
        for (String fileName : targets) {
            String path = SampleFiles.joinPath(fullPath, fileName);
            includeFile(result, path, fileName, typeId);
        }
        return result;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A null or empty child or a null parent is never a child. Any ".." segment in the
        // unescaped id also rejects the pair, before the prefix test runs.
        if (documentId == null || documentId.length() == 0 || parentDocumentId == null) {
            return false;
        }
        for (String segment : unescapeId(documentId).split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        // The separator after the parent is required: with parent "a", "a%XX%b" is a child but
        // "ab" is not; an id also counts as a child of itself.
        return documentId.equals(parentDocumentId)
                || documentId.startsWith(parentDocumentId + "%XX%");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
            CancellationSignal signal) throws FileNotFoundException {
        String fullPath = toAbsolutePath(documentId);
        // Files are opened in place with the requested mode. Assets are first copied to
        // cacheDir/fsassets/<asset path> and the copy is opened instead.
        if (SampleFiles.isFileSystemPath(fullPath)) {
            File file = new File(fullPath);
            if (!file.exists()) {
                throw new FileNotFoundException("ERROR: File not found");
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } else {
            try {
                String path = ServiceHolder.eventBus.getFilePath(fullPath);
                String outPath = SampleFiles.joinPath(getCacheDir(), "fsassets");
                String destPath = SampleFiles.joinPath(outPath, path);
                outPath = SampleFiles.getParentPath(destPath);
                File dir = new File(outPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File destFile = new File(destPath);
                // An existing copy is reused without comparing it to the asset, so each asset is
                // copied at most once per cache directory.
                if (!destFile.exists()) {
                    ServiceHolder.eventBus.copyFile(fullPath, destPath);
                }
                return ParcelFileDescriptor.open(destFile, ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new FileNotFoundException("ERROR: Asset not found");
            }
        }
    }

    // Returns the type whose folder is the longest prefix of the document path, or -999
    public final int findTypeIndex(String documentId) {
        // Called only for its wait, so that eventBus is set before resolvePath runs below.
        getRootDir();
        documentId = unescapeId(documentId);
        String rootDir = rootDocumentId + "/";
        int max = typeIds.length;
        int maxLen = 0;
        int typeId = -999;
        for (int idx = 0; idx < max; idx++) {
            int id = typeIds[idx];
            String path = SampleFiles.getFolderPath(id);
            // File-system types are compared against "rootDocumentId/<folder dir name>"; asset
            // types against their path as resolved by eventBus.
            if (SampleFiles.isFileSystemPath(path)) {
                path = rootDir + SampleFiles.getFolderDirName(id);
            } else {
                path = ServiceHolder.eventBus.resolvePath(path);
            }
            int len = path.length();
            // Matching is by plain string prefix, and the longest match wins: with candidates
            // "R/Samples" (9 chars) and "R/Samples/Kits" (14), the id "R/Samples/Kits/a.wav" gets
            // the second type.
            if (len > maxLen && documentId.startsWith(path)) {
                typeId = id;
                maxLen = len;
            }
        }
        return typeId;
    }

    /**
     * Appends one row for path. It throws FileNotFoundException for a missing file-system entry,
     * while asset entries are always taken as existing. A non-null filename is used as the display
     * name as given.
     */
    public final void includeFile(MatrixCursor result, String path, String filename, int typeId)
            throws FileNotFoundException {
        boolean isDirectory;
        long length, lastModified;
        boolean isEmpty = false;
        boolean canMove = false;
        boolean exists = true;
        if (SampleFiles.isFileSystemPath(path)) {
            File file = new File(path);
            isDirectory = file.isDirectory();
            length = file.length();
            lastModified = file.lastModified();
            // Edit flags (delete, rename, copy, move) go only to file-system entries under a known
            // type. Directory creation also goes to any file-system entry listed with an explicit
            // filename.
            isEmpty = typeId != -999;
            canMove = isEmpty || filename != null;
            exists = file.exists();
        } else {
            isDirectory = ServiceHolder.eventBus.isResourceMissing(path);
            length = ServiceHolder.eventBus.getResourceSize(path);
            lastModified = 0L;
        }
        if (!exists) {
            throw new FileNotFoundException("ERROR: File or Directory not found");
        }
        String label = null, summary = null, mimeType;
        if (typeId != -999) {
            // Types 11, 12, 13, 2 and 3 are labelled with the first word of the app name, the
            // others with the full name without " DEMO".
            switch (typeId) {
            case 11:
            case 12:
            case 13:
            case 2:
            case 3:
                label = appShortName + " " + SampleFiles.getFolderLabelOpt(typeId, false);
                break;
            default:
                label = appName + " " + SampleFiles.getFolderLabelOpt(typeId, false);
                break;
            }
            summary = label + "s";
        }
        int flags = 0;
        if (isDirectory) {
            if (filename == null) {
                filename = SampleFiles.getSimpleName(path);
            }
            mimeType = DocumentsContract.Document.MIME_TYPE_DIR;
            if (isEmpty) {
                flags = (DocumentsContract.Document.FLAG_SUPPORTS_DELETE
                        | DocumentsContract.Document.FLAG_SUPPORTS_RENAME
                        | DocumentsContract.Document.FLAG_SUPPORTS_COPY
                        | DocumentsContract.Document.FLAG_SUPPORTS_MOVE);
            }
            if (canMove) {
                flags |= DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE;
            }
        } else {
            if (filename == null) {
                filename = SampleFiles.getNameWithoutExtension(path) + SampleFiles.getExtension(path);
            }
            mimeType = SampleFiles.getMimeType(path);
            // Files with no MIME type or one of these audio and instrument types get no summary.
            // Other files use the singular label that directories pluralize.
            if (mimeType == null || mimeType.equals("audio/midi")
                    || mimeType.equals("audio/x-wav")
                    || mimeType.equals("audio/x-aiff")
                    || mimeType.equals("application/sfz")
                    || mimeType.equals("audio/mpeg")
                    || mimeType.equals("audio/ogg")
                    || mimeType.equals("audio/flac")) {
                label = null;
            }
            // Files show the label without the plural suffix
            summary = label;
            if (isEmpty) {
                flags = (DocumentsContract.Document.FLAG_SUPPORTS_DELETE
                        | DocumentsContract.Document.FLAG_SUPPORTS_RENAME
                        | DocumentsContract.Document.FLAG_SUPPORTS_COPY
                        | DocumentsContract.Document.FLAG_SUPPORTS_MOVE);
            }
        }

        final String documentId = toDocumentId(path);
        final MatrixCursor.RowBuilder row = result.newRow();
        row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(DocumentsContract.Document.COLUMN_ICON, null);
        row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, filename);
        row.add(DocumentsContract.Document.COLUMN_SUMMARY, summary);
        row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, mimeType);
        row.add(DocumentsContract.Document.COLUMN_FLAGS, flags);
        // A zero size or time is written as null, so empty files, and asset entries, whose time is
        // always 0, show no value rather than 0.
        Long size = length == 0L ? null : length;
        row.add(DocumentsContract.Document.COLUMN_SIZE, size);
        Long modified = lastModified == 0L ? null : lastModified;
        row.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, modified);
    }

    @Override
    public boolean onCreate() {
        final Resources res = getContext().getResources();

        RootInfo root = getRootInfo();

        // Every field assigned here is read by the query and write methods, which is why this runs
        // first.
        typeIds = root.typeIds;
        String[] mimeTypeList = SampleFiles.collectMimeTypes(typeIds, true);
        StringBuffer sb = new StringBuffer();
        for (String s : mimeTypeList) {
            // The mime types are joined with newlines, the separator that the
            // Root.COLUMN_MIME_TYPES column expects.
            if (sb.length() > 0) sb.append('\n');
            sb.append(s);
        }
        mimeTypes = sb.toString();

        rootDocumentId = res.getString(StringIds.rootDocumentIdRes);
        final String authority = root.authority;
        // rootId combines the unsuffixed authority with rootDocumentId, while this.authority gets
        // ".docs" appended below.
        rootId = authority + "_" + rootDocumentId;
        rootIcon = root.iconRes;
        this.authority = authority + ".docs";
        rootTitle = res.getString(StringIds.appNameRes);
        String name = rootTitle;
        // Case-insensitive: a title of "Foo Bar Demo" leaves appName as "Foo Bar".
        if (name.toUpperCase(LocaleConstants.defaultLocale).endsWith(" DEMO")) {
            name = name.substring(0, name.length() - 5);
        }
        appName = name;
        // appShortName is everything before the first space, so "Foo Bar" gives "Foo"; a name with
        // no space, or one starting with a space, is kept whole.
        int sp = name.indexOf(' ');
        name = sp > 0 ? name.substring(0, sp) : name;
        appShortName = name;

        return true;
    }

    public abstract RootInfo getRootInfo();

    /**
     * Returns the child id alone, or, when a parent is given, the chain of ids from the parent
     * down to the child, split at each "%XX%".
     */
    @Override
    public DocumentsContract.Path findDocumentPath(String parentDocumentId, String childDocumentId) {
        String path = childDocumentId;
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(path);
        if (parentDocumentId != null && parentDocumentId.length() > 0) {
            int cut;
            // With parent "a" and child "a%XX%b%XX%c", the list grows to ["a", "a%XX%b",
            // "a%XX%b%XX%c"]. If the parent never matches, trimming goes on up to the first
            // segment.
            while (!path.equals(parentDocumentId) && (cut = path.lastIndexOf("%XX%")) >= 0) {
                path = path.substring(0, cut);
                ids.add(0, path);
            }
        }
        DocumentsContract.Path ret = new DocumentsContract.Path(rootId, ids);
        return ret;
    }

    @Override
    public String copyDocument(String sourceDocumentId, String targetDocumentId) {
        // The copy keeps the source's file name inside the target folder; only the target folder
        // is notified.
        String srcPath = toAbsolutePath(sourceDocumentId);
        String s = SampleFiles.getFileName(srcPath);
        String filename = s;
        String path = SampleFiles.joinPath(toAbsolutePath(targetDocumentId), filename);
        ResourceIO.copyResource(srcPath, path);
        String ret = toDocumentId(path);
        Uri pUri = DocumentsContract.buildDocumentUri(authority, targetDocumentId);
        getContext().getContentResolver().notifyChange(pUri, null);
        return ret;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String filename)
            throws FileNotFoundException {
        // The joined path is checked against the root, so a filename containing ".." cannot place
        // the new entry outside it.
        String path = requireUnderRoot(SampleFiles.joinPath(toAbsolutePath(parentDocumentId), filename));
        File file = new File(path);

        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
            // mkdirs returns false when the directory already exists, so creating an existing
            // folder throws.
            boolean mkd = file.mkdirs();
            if (!mkd) {
                throw new FileNotFoundException("ERROR: Unable to create directory!");
            }
        } else {
            try {
                // The boolean result is not checked: for an existing file, createNewFile returns
                // false and that file's id is returned as if it were new.
                file.createNewFile();
            } catch(IOException e) {
                throw new FileNotFoundException("ERROR: Unable to create new file!");
            }
        }
        String ret = toDocumentId(path);
        Uri pUri = DocumentsContract.buildDocumentUri(authority, parentDocumentId);
        getContext().getContentResolver().notifyChange(pUri, null);
        return ret;
    }

    @Override
    public void deleteDocument(String documentId) {
        String path = toAbsolutePath(documentId);
        ResourceIO.deleteResource(path, true);
        // The parent id is worked out from the deleted path, because the framework supplies no
        // parent here.
        String parentDocumentId = toDocumentId(SampleFiles.getParentPath(path));
        Uri pUri = DocumentsContract.buildDocumentUri(authority, parentDocumentId);
        getContext().getContentResolver().notifyChange(pUri, null);
    }

    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId,
            String targetParentDocumentId) {
        String srcPath = toAbsolutePath(sourceDocumentId);
        String s = SampleFiles.getFileName(srcPath);
        String filename = s;
        String path = SampleFiles.joinPath(toAbsolutePath(targetParentDocumentId), filename);
        ResourceIO.moveResource(srcPath, path);
        String ret = toDocumentId(path);
        // Both the old and the new parent are notified so that each listing refreshes.
        Uri pUri1 = DocumentsContract.buildDocumentUri(authority, sourceParentDocumentId);
        Uri pUri2 = DocumentsContract.buildDocumentUri(authority, targetParentDocumentId);
        getContext().getContentResolver().notifyChange(pUri1, null);
        getContext().getContentResolver().notifyChange(pUri2, null);
        return ret;
    }

    @Override
    public String renameDocument(String documentId, String filename) {
        String path = toAbsolutePath(documentId);
        String parentPath = SampleFiles.getParentPath(path);
        // Only the new path is checked against the root; the old one was already checked by
        // toAbsolutePath.
        String newPath = requireUnderRoot(SampleFiles.joinPath(parentPath, filename));
        ResourceIO.renameResource(path, newPath);
        String ret = toDocumentId(newPath);
        String parentDocumentId = toDocumentId(parentPath);
        Uri pUri = DocumentsContract.buildDocumentUri(authority, parentDocumentId);
        getContext().getContentResolver().notifyChange(pUri, null);
        return ret;
    }

    @Override
    public Cursor querySearchDocuments(String rootId, String query, String[] projection)
            throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection
                : DOCUMENT_PROJECTION);
        // Matching ignores case by lowering both sides with the same default locale.
        query = query.toLowerCase(LocaleConstants.defaultLocale);
        for (int idx = 0; idx < typeIds.length; idx++) {
            int id = typeIds[idx];
            String path = SampleFiles.getFolderPath(id);
            if (!SampleFiles.isFileSystemPath(path)) {
                path = ServiceHolder.eventBus.resolvePath(path);
            }
            searchFiles(path, query, id, result);
        }
        return result;
    }

    public void searchFiles(String parentPath, String query, int typeId, MatrixCursor result)
            throws FileNotFoundException {
        String[] files;
        String[] targets;
        files = SampleFiles.listSamples(parentPath, 21);
        targets = SampleFiles.listSamples(parentPath, 23);

        for (String folderName : files) {
            String path = SampleFiles.joinPath(parentPath, folderName);
            searchFiles(path, query, typeId, result);
        }
        for (String fileName : targets) {
            // Only file names are matched; folders are searched through but never returned
            // themselves. Each hit carries the type of the top folder it was found under.
            if (fileName.toLowerCase(LocaleConstants.defaultLocale).indexOf(query) >= 0) {
                String path = SampleFiles.joinPath(parentPath, fileName);
                includeFile(result, path, fileName, typeId);
            }
        }
    }

    @Override
    public void removeDocument(String documentId, String parentDocumentId)
            throws FileNotFoundException {
        super.removeDocument(documentId, parentDocumentId);
    }

}
