/*
 * Opens and saves the app's song, project, preset and audio files, and maps integer folder-type
 * codes to extensions, MIME types, labels, folders and listing filters. Loading wraps a path in
 * createSampleReader, hands it to SongFileIo or SfzParser, then stores the file's base name and
 * full path on the result. Saving writes to path + ".tmp", stores the same name fields unless the
 * target is under the temp root, and then calls replaceFile. replaceFile uses findFileVariants to
 * back up or delete every existing plain and "e" variant before moving the temp file into place.
 * The static flag keepBackups is shared by all of these saves.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Holds only static members and one nested comparator class.
 */
public abstract class SampleFiles {
   // the flag the editor's quick-save buttons pass on (save with embedded samples, or go ahead
   // without asking first)
   public static boolean exportSucceeded = true;
   /**
    * Read by replaceFile: when true, existing variants are renamed to "_BAK"; when false, they are
    * deleted before the new file is moved in.
    */
   public static boolean keepBackups = true;
   public static boolean debugEnabled = false;
   // the sound set browser's "all files" option; nothing turns it on yet
   public static boolean browseAllFiles = false;
   /**
    * A case-insensitive name order, for example "A.wav" before "b.wav". It is the fallback sort in
    * listFiles and listFilesIn. This raw Comparator casts to String, so sorting anything else
    * throws ClassCastException.
    */
   public static final Comparator NAME_COMPARATOR = new Comparator() {
      public int compareNames(String first, String second) {
         return first.compareToIgnoreCase(second);
      }

      @Override
      public int compare(Object first, Object second) {
         return this.compareNames((String)first, (String)second);
      }
   };
   /**
    * getFolderMimeTypesOpt returns these shared array instances themselves unless octet-stream is
    * appended, so callers must not modify the returned arrays.
    */
   public static final String[] AUDIO_MIME_TYPES = new String[]{"audio/x-wav", "audio/wav", "audio/x-aiff", "audio/aiff", "audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-mpeg3", "audio/ogg", "audio/flac"};
   public static final String[] MIDI_MIME_TYPES = new String[]{"audio/midi", "audio/x-midi", "application/x-midi", "audio/x-mid", "music/crescendo", "x-music/x-midi", "audio/sp-midi"};
   public static final String[] SFZ_MIME_TYPES = new String[]{"application/sfz"};
   /**
    * Each document type lists its "e" form (embedded samples) first, matching the suffixes
    * produced by getFolderExtensionOpt.
    */
   public static final String[] GSP_MIME_TYPES = new String[]{"application/gspe", "application/gsp"};
   public static final String[] RYP_MIME_TYPES = new String[]{"application/rype", "application/ryp"};
   public static final String[] VAP_MIME_TYPES = new String[]{"application/vape", "application/vap"};
   public static final String[] GSS_MIME_TYPES = new String[]{"application/gsse", "application/gss"};
   public static final String[] GSN_MIME_TYPES = new String[]{"application/gsne", "application/gsn"};
   public static final String[] GSY_MIME_TYPES = new String[]{"application/gsye", "application/gsy"};
   public static final String[] GMST_MIME_TYPES = new String[]{"application/gmst"};
   public static final String[] GPP_MIME_TYPES = new String[]{"application/gppe", "application/gpp"};
   public static final String[] GPC_MIME_TYPES = new String[]{"application/gpce", "application/gpc"};
   /**
    * Codes 21 and 22 are absent here. Code 23 has no MIME list, so collectMimeTypes logs it and
    * skips it.
    */
   public static final int[] FOLDER_TYPES = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 23};

   /**
    * The name is the base name without extension, so "/x/song.gss" gives "song". The reader opens
    * the resource lazily. saveSample sets the same two fields.
    */
   public static Mixer openSample(String path, ValueListener listener) {
      String name = getNameWithoutExtension(path);
      Mixer mixer = SongFileIo.loadSongFile(createSampleReader(path), path, name, listener);
      mixer.name = name;
      mixer.label = path;
      return mixer;
   }

   /**
    * Same flow as openSample, but it loads a ProgramData project and fills sourceName and
    * sourceId. saveAudioSample sets these same fields.
    */
   public static ProgramData openAudioSample(String path, ValueListener listener) {
      String name = getNameWithoutExtension(path);
      ProgramData program = SongFileIo.loadProject(createSampleReader(path), path, name, listener);
      program.sourceName = name;
      program.sourceId = path;
      return program;
   }

   /**
    * Uses SongFileIo.loadSong and fills tag and note. saveSampleAt writes these same fields.
    */
   public static Mixer openSampleAt(String path, ValueListener listener) {
      String name = getNameWithoutExtension(path);
      Mixer mixer = SongFileIo.loadSong(createSampleReader(path), path, name, listener);
      mixer.tag = name;
      mixer.note = path;
      return mixer;
   }

   /**
    * loadSamples and strict are passed through to loadPreset unchanged. The header's label and
    * description get the base name and full path, mirroring savePatternFile.
    */
   public static DataBundle openPattern(String path, boolean loadSamples, boolean strict, ValueListener listener) {
      String name = getNameWithoutExtension(path);
      DataBundle bundle = SongFileIo.loadPreset(createSampleReader(path), path, loadSamples, strict, listener);
      PlayerPart header = bundle.header;
      header.label = name;
      header.description = path;
      return bundle;
   }

   /**
    * The bundle is first built from sourcePath, then filled by SfzParser from path. Only the
    * second step reports to the listener. The name stored in the header comes from path, not from
    * sourcePath.
    */
   public static DataBundle openPatternWithSource(String path, String sourcePath, boolean loadSamples, boolean strict, ValueListener listener) {
      String name = getNameWithoutExtension(path);
      ResettableInputStream sourceReader = createSampleReader(sourcePath);
      ResettableInputStream reader = createSampleReader(path);
      // Must run before SfzParser.load, which writes into the bundle created here.
      DataBundle bundle = SongFileIo.loadPreset(sourceReader, sourcePath, loadSamples, strict, (ValueListener)null);
      SfzParser.load(reader, bundle, path, loadSamples, listener);
      PlayerPart header = bundle.header;
      header.label = name;
      header.description = path;
      return bundle;
   }

   // Returns the existing plain and "e"-suffixed (embedded samples) variants of a file, or null if neither exists.
   public static String[] findFileVariants(String path, boolean backup) {
      String plainPath;
      String embeddedPath;
      // Any extension ending in "e" counts as embedded. For example, "kit.gsne" checks "kit.gsn"
      // and "kit.gsne", and "kit.gsn" checks the same pair. A path with no extension gets "" and
      // is treated as plain.
      if (getExtension(path).endsWith("e")) {
         plainPath = path.substring(0, path.length() - 1);
         embeddedPath = path;
      } else {
         plainPath = path;
         embeddedPath = path + "e";
      }

      // "_BAK" is appended after the e-handling, so the backup of "kit.gsne" is "kit.gsne_BAK".
      if (backup) {
         plainPath = plainPath + "_BAK";
         embeddedPath = embeddedPath + "_BAK";
      }

      boolean plainExists = (new File(plainPath)).exists();
      boolean embeddedExists = (new File(embeddedPath)).exists();
      // When both exist, the plain path always comes first in the array.
      if (plainExists && embeddedExists) {
         return new String[]{plainPath, embeddedPath};
      } else if (plainExists) {
         return new String[]{plainPath};
      } else {
         return embeddedExists ? new String[]{embeddedPath} : null;
      }
   }

   // Reads the optional "_order.txt" of a folder; returns null if it is missing, unreadable or empty.
   public static ArrayList readOrderFile(String folder) {
      BufferedReader reader = null;
      InputStream stream = null;
      try {
         // joinPath adds no slash after a "prefix:" root. Because the file is read through
         // eventBus, an order file inside a virtual folder can be read as well.
         stream = ServiceHolder.eventBus.openResource(joinPath(folder, "_order.txt"));
         reader = new BufferedReader(new InputStreamReader(stream));
         ArrayList lines = new ArrayList();
         while (true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }
            // Lines are trimmed but blank lines are kept as "" entries, so the list is empty only
            // when the file has no lines at all.
            lines.add(line.trim());
         }

         if (lines.size() == 0) {
            return null;
         }
         return lines;
      } catch (Exception e) {
         return null;
      } finally {
         // Errors while closing are swallowed so they cannot replace the value already returned.
         try {
            if (reader != null) {
               reader.close();
            }
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
         }
      }
   }

   /**
    * Nothing is opened here. Each openStream call on the provider opens the resource again through
    * eventBus.
    */
   public static ResettableInputStream createSampleReader(String path) {
      // A final copy, so the anonymous provider can capture the path.
      final String samplePath = path;
      return new ResettableInputStream(new InputStreamProvider() {
         @Override
         public DataInputStream openStream() {
            return ServiceHolder.eventBus.openResource(samplePath);
         }
      });
   }

   /**
    * Equivalent to loadSampleFile(path, false): uncompressed files are tried raw first.
    */
   public static ResettableInputStream readSampleHeader(String path) {
      return loadSampleFile(path, false);
   }

   // Reads uncompressed files directly; compressed files (or failed raw reads) are decoded to 16-bit PCM.
   public static ResettableInputStream loadSampleFile(final String path, boolean forceDecode) {
      // Example: "a.wav" goes here. A readable header returns a raw reader, an IOException logs
      // and returns null, and a RuntimeException retries as a decode. "b.mp3" skips straight to
      // decoding.
      if (!forceDecode && !isCompressedAudio(path)) {
         try {
            ResettableInputStream reader = createSampleReader(path);
            AudioFileIo.readAudioHeader(reader);
            // readAudioHeader has consumed the header bytes. Recreating the stream lets the caller
            // read from the start of the file.
            reader.recreateStream();
            return reader;
         } catch (IOException e) {
            Log2.error("ERROR: Error reading sample header (", e.getMessage(), ")", e);
            return null;
         } catch (RuntimeException e) {
            // Recursion is at most one level deep, because forceDecode=true bypasses this block.
            return loadSampleFile(path, true);
         }
      }

      try {
         // The decoding provider and a raw reader for the same path are both passed in. A
         // RuntimeException during construction lands in the catch below.
         return new ResettableInputStream2(new StreamProvider() {
            @Override
            public DataInputStream openStream() {
               return new DataInputStream(this.getSource());
            }

            @Override
            public AudioInputStream getSource() {
               try {
                  AudioInputStream source = AudioConverter.open(ServiceHolder.eventBus.openResource(path));
                  BaseMetadata format = source.getFormat();
                  // The target is 16-bit PCM with the source's sample rate and channel count; the
                  // frame size is channels × 2 bytes. For stereo at 44100 Hz that is 4-byte frames
                  // at 44100 frames per second.
                  return AudioConverter.convert(new BaseMetadata(BaseMetadata.NamedTag.PCM, format.getSampleRate(), 16, format.getChannels(), format.getChannels() * 2, format.getSampleRate(), false), source);
               } catch (IOException e) {
                  // Wrapped unchecked, because getSource declares no checked exceptions.
                  throw new RuntimeException(e);
               } catch (ServiceException e) {
                  ErrorUtil.fail("ERROR: Unsupported audio format (enc > ?)");
                  return null;
               }
            }

            @Override
            public DataInputStream openStream(AudioInputStream source) {
               return new DataInputStream(source);
            }
         }, createSampleReader(path));
      } catch (RuntimeException e) {
         // The tags in the messages record the order of attempts. "raw > enc" means a raw read
         // failed and then decoding failed. "enc > raw" means decoding failed and then the raw
         // fallback failed.
         if (forceDecode) {
            // Only failures whose message starts with the unsupported-format prefix are
            // re-wrapped. Any other runtime error propagates unchanged.
            if (e.getMessage() != null && e.getMessage().startsWith("ERROR: Unsupported audio format")) {
               throw new RuntimeException("ERROR: Unsupported audio format (raw > enc > ?)", e);
            }

            throw e;
         } else {
            // Reached only for compressed paths on a non-forced call. It falls back to a raw read,
            // using the same header check and rewind as the first branch.
            try {
               ResettableInputStream reader = createSampleReader(path);
               AudioFileIo.readAudioHeader(reader);
               reader.recreateStream();
               return reader;
            } catch (IOException e1) {
               Log2.error("ERROR: Error reading sample header (", e1.getMessage(), ")", e1);
               return null;
            } catch (RuntimeException e1) {
               throw new RuntimeException("ERROR: Unsupported audio format (enc > raw > ?)", e1);
            }
         }
      }
   }

   /**
    * The data is written to "<path>.tmp" first. If writing throws, replaceFile is never reached,
    * so the existing file and its variants stay in place.
    */
   public static void writeFileSafely(VoiceState state, String path) {
      String tempPath = path + ".tmp";
      SongFileIo.writeSongFile(state, ResourceLoader.openFileOutput(tempPath, false));
      replaceFile(tempPath, path);
   }

   public static final void saveSample(Mixer mixer, String path, boolean embedSamples, ValueListener listener) {
      String tempPath = path + ".tmp";
      SongFileIo.saveSong(mixer, ResourceLoader.openFileOutput(tempPath, false), path, embedSamples, listener);
      // Saves whose path starts with the temp root's absolute path leave the in-memory name and
      // path unchanged, so a temporary save does not rename the open song.
      if(!path.startsWith(StorageDirs.getTempRootDir().getAbsolutePath())) {
         mixer.name = getNameWithoutExtension(path);
         mixer.label = path;
      }

      replaceFile(tempPath, path);
   }

   /**
    * Returns the same object it was given, after the optional renaming.
    */
   public static ProgramData saveAudioSample(ProgramData program, String path, boolean embedSamples, ValueListener listener) {
      String tempPath = path + ".tmp";
      SongFileIo.writeProject(program, ResourceLoader.openFileOutput(tempPath, false), path, embedSamples, listener);
      if(!path.startsWith(StorageDirs.getTempRootDir().getAbsolutePath())) {
         program.sourceName = getNameWithoutExtension(path);
         program.sourceId = path;
      }

      replaceFile(tempPath, path);
      return program;
   }

   /**
    * Same temp-file flow as saveSample, but it writes with writeSongLegacy and updates tag and
    * note, the fields openSampleAt sets.
    */
   public static final void saveSampleAt(Mixer mixer, String path, boolean embedSamples, ValueListener listener) {
      String tempPath = path + ".tmp";
      SongFileIo.writeSongLegacy(mixer, ResourceLoader.openFileOutput(tempPath, false), embedSamples, listener);
      if(!path.startsWith(StorageDirs.getTempRootDir().getAbsolutePath())) {
         mixer.tag = getNameWithoutExtension(path);
         mixer.note = path;
      }

      replaceFile(tempPath, path);
   }

   /**
    * Same temp-file flow, writing with writePreset and updating the header's label and
    * description.
    */
   public static final void savePatternFile(DataBundle bundle, String path, boolean embedSamples, ValueListener listener) {
      String tempPath = path + ".tmp";
      SongFileIo.writePreset(bundle, ResourceLoader.openFileOutput(tempPath, false), embedSamples, listener);
      if(!path.startsWith(StorageDirs.getTempRootDir().getAbsolutePath())) {
         bundle.header.label = getNameWithoutExtension(path);
         bundle.header.description = path;
      }

      replaceFile(tempPath, path);
   }

   // Moves the temporary file into place, backing up or deleting the existing variants first.
   public static void replaceFile(String tempPath, String path) {
      String[] variants = findFileVariants(path, false);
      String[] backups = findFileVariants(path, true);
      int count;
      // Old backups are removed only when a current variant exists. With no current file, the
      // existing backups are kept.
      if (variants != null) {
         if (backups != null) {
            String[] oldBackups = backups;
            count = backups.length;

            for(int index = 0; index < count; ++index) {
               String backup = oldBackups[index];
               ResourceIO.deleteResource(backup, false);
            }
         }

         // Renaming each variant to "<variant>_BAK" matches the names that findFileVariants(path,
         // true) looks for on the next save.
         if (keepBackups) {
            count = variants.length;

            for(int index = 0; index < count; ++index) {
               String variant = variants[index];
               ResourceIO.renameResource(variant, variant + "_BAK");
            }
         } else {
            String[] oldVariants = variants;
            count = variants.length;

            for(int index = 0; index < count; ++index) {
               String variant = oldVariants[index];
               ResourceIO.deleteResource(variant, false);
            }
         }
      }

      // Runs in every case, even when no earlier file existed.
      ResourceIO.renameResource(tempPath, path);
   }

   /**
    * Examples: "factorysamples:" + "kick.wav" gives "factorysamples:kick.wav", "/" + "x" gives
    * "/x", and "/a" + "x" gives "/a/x".
    */
   public static String joinPath(String folder, String name) {
      return !folder.endsWith(":") && !folder.equals("/") ? folder + "/" + name : folder + name;
   }

   public static String getExtension(String path) {
      // 47, 46 and 58 are the char codes of '/', '.' and ':'. The dot must be at least two places
      // after the slash, so "/a/.hidden" and ".profile" give "". "/a/b.wav" gives ".wav", keeping
      // the dot and the original case.
      int slash = path.lastIndexOf(47);
      return path.lastIndexOf(46) > slash + 1 ? path.substring(path.lastIndexOf(46)) : "";
   }

   public static String getFileName(String path) {
      int slash = path.lastIndexOf(47);
      // Takes the text after the last '/'. With no slash, it takes the text after the last ':', or
      // the whole string when there is no colon. For example, "factorysamples:kick.wav" gives
      // "kick.wav".
      return slash >= 0 ? path.substring(slash + 1) : path.substring(path.lastIndexOf(58) + 1);
   }

   /**
    * Computes the same result as getFileName.
    */
   public static String getSimpleName(String path) {
      int slash = path.lastIndexOf(47);
      return slash >= 0 ? path.substring(slash + 1) : path.substring(path.lastIndexOf(58) + 1);
   }

   public static String getMimeType(String path) {
      int slash = path.lastIndexOf(47);
      int dot = path.lastIndexOf(46);
      // Matching uses the lowercased extension. A name without a real extension returns null. An
      // unknown extension becomes "application/" plus the extension without its dot, so "kit.gsne"
      // gives "application/gsne", which is listed in GSN_MIME_TYPES.
      if (dot > slash + 1) {
         String extension = path.toLowerCase().substring(dot);
         if (!".mid".equals(extension) && !".midi".equals(extension)) {
            if (".wav".equals(extension)) {
               return "audio/x-wav";
            } else if (!".aif".equals(extension) && !".aiff".equals(extension)) {
               if (".mp3".equals(extension)) {
                  return "audio/mpeg";
               } else if (".ogg".equals(extension)) {
                  return "audio/ogg";
               } else if (".flac".equals(extension)) {
                  return "audio/flac";
               } else {
                  return ".sfz".equals(extension) ? "application/sfz" : "application/" + path.substring(dot + 1);
               }
            } else {
               return "audio/x-aiff";
            }
         } else {
            return "audio/midi";
         }
      } else {
         return null;
      }
   }

   public static String getParentPath(String path) {
      int slash = path.lastIndexOf(47);
      // Examples: "/a/b" gives "/a", "/b" gives "/", "factorysamples:kick.wav" gives
      // "factorysamples:", and a bare "name" gives "".
      return slash > 0 ? path.substring(0, slash) : (slash == 0 ? "/" : path.substring(0, path.lastIndexOf(58) + 1));
   }

   public static String getNameWithoutExtension(String path) {
      // The extension is cut only when the last dot lies past the name's first character. So
      // "/a/kick.wav" gives "kick", "/a.b/kick" gives "kick", "/a/.x" keeps ".x", and
      // "samples:hat.ogg" gives "hat".
      int start = path.lastIndexOf(47);
      int dot = path.lastIndexOf(46);
      int end;
      if (start >= 0) {
         ++start;
         end = dot > start ? dot : path.length();
         return path.substring(start, end);
      } else {
         start = path.lastIndexOf(58) + 1;
         end = dot > start ? dot : path.length();
         return path.substring(start, end);
      }
   }

   public static String[] getFolderMimeTypes(int folderType) {
      return getFolderMimeTypesOpt(folderType, false);
   }

   /**
    * Several codes share one list (2/12, 3/11/13, the audio codes). Codes 17 and 22 do have lists,
    * while 21, 23 and unknown codes log and return null.
    */
   public static String[] getFolderMimeTypesOpt(int folderType, boolean includeOctetStream) {
      String[] types;
      switch(folderType) {
      case 0:
         types = GSP_MIME_TYPES;
         break;
      case 1:
         types = GSS_MIME_TYPES;
         break;
      case 2:
      case 12:
         types = GSN_MIME_TYPES;
         break;
      case 3:
      case 11:
      case 13:
         types = GSY_MIME_TYPES;
         break;
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
      case 16:
      case 22:
         types = AUDIO_MIME_TYPES;
         break;
      case 6:
         types = VAP_MIME_TYPES;
         break;
      case 7:
         types = RYP_MIME_TYPES;
         break;
      case 14:
      case 17:
         types = MIDI_MIME_TYPES;
         break;
      case 15:
         types = SFZ_MIME_TYPES;
         break;
      case 18:
         types = GMST_MIME_TYPES;
         break;
      case 19:
         types = GPP_MIME_TYPES;
         break;
      case 20:
         types = GPC_MIME_TYPES;
         break;
      default:
         ErrorLog.log("ERROR: Unsupported folder type: ", folderType);
         return null;
      }

      if (includeOctetStream) {
         // A new array is built, so the shared constant stays unchanged. For example, GSN's two
         // entries become three, ending with "application/octet-stream".
         int length = types.length;
         String[] extended = new String[length + 1];
         System.arraycopy(types, 0, extended, 0, length);
         extended[length] = "application/octet-stream";
         types = extended;
      }

      return types;
   }

   /**
    * Builds the union of the lists through a HashSet, so duplicates drop out and the result order
    * is unspecified. Codes without a list are skipped after getFolderMimeTypes logs them.
    */
   public static String[] collectMimeTypes(int[] folderTypes, boolean includeOctetStream) {
      HashSet mimeTypes = new HashSet();

      for(int folderType : folderTypes) {
         String[] types = getFolderMimeTypes(folderType);
         if (types == null) {
            continue;
         }
         if (folderType == 5) {
            // The sample folder also accepts MIDI and SFZ files.
            String[] midiTypes = getFolderMimeTypes(17);
            String[] sfzTypes = getFolderMimeTypes(15);
            String[] combined = new String[types.length + midiTypes.length + sfzTypes.length];
            int position = 0;

            for(String type : types) {
               combined[position++] = type;
            }

            for(String type : midiTypes) {
               combined[position++] = type;
            }

            for(String type : sfzTypes) {
               combined[position++] = type;
            }

            types = combined;
         }

         for(String type : types) {
            mimeTypes.add(type);
         }
      }

      if (includeOctetStream) {
         mimeTypes.add("application/octet-stream");
      }

      // toArray fills this exactly sized array.
      String[] result = new String[mimeTypes.size()];
      mimeTypes.toArray(result);
      return result;
   }

   /**
    * Never uses an order file, so results are always sorted alphabetically, ignoring case.
    */
   public static String[] listSamples(String folder, int folderType) {
      return listFiles(folder, folderType, false);
   }

   public static String[] listFiles(String folder, int folderType, boolean useOrderFile) {
      // Paths without a virtual prefix are listed through java.io.File and keep their extensions.
      // Virtual "prefix:" folders are listed through eventBus, and an unlistable one returns null
      // here instead of an empty array.
      if (isFileSystemPath(folder)) {
         return listFilesIn(new File(folder), folderType, useOrderFile, true);
      } else {
         String[] names = ServiceHolder.eventBus.listResources(folder);
         if (names == null) {
            return null;
         } else {
            ArrayList matches = new ArrayList(names.length);

            for(String name : names) {
               String childPath = joinPath(folder, name);
               // Code 21 keeps only directories. Code 23 and all other codes keep only
               // non-directories whose names pass matchesFolderType.
               switch(folderType) {
               case 21:
                  if (ServiceHolder.eventBus.isDirectory(childPath) && matchesFolderType(name, folderType)) {
                     matches.add(name);
                  }
                  break;
               case 23:
                  if (!ServiceHolder.eventBus.isDirectory(childPath) && matchesFolderType(name, folderType)) {
                     matches.add(name);
                  }
                  break;
               default:
                  if (!ServiceHolder.eventBus.isDirectory(childPath) && matchesFolderType(name, folderType)) {
                     matches.add(name);
                  }
               }
            }

            String[] result = (String[])matches.toArray(new String[matches.size()]);
            // Empty results skip sorting and never read the order file.
            if (result.length > 0) {
               if (useOrderFile) {
                  ArrayList order = readOrderFile(folder);
                  Arrays.sort(result, order != null ? new OrderedNameComparator(order) : NAME_COMPARATOR);
               } else {
                  Arrays.sort(result, NAME_COMPARATOR);
               }
            }

            return result;
         }
      }
   }

   public static String[] listFilesIn(File folder, int folderType, boolean useOrderFile, boolean includeExtension) {
      // An unreadable or missing folder yields an empty array rather than null.
      File[] files = folder.listFiles();
      if (files == null) {
         files = new File[0];
      }

      ArrayList matches = new ArrayList(files.length);
      int count = files.length;

      for(int index = 0; index < count; ++index) {
         File file = files[index];
         String name = file.getName();
         switch(folderType) {
         case 21:
            if (file.isDirectory() && matchesFolderType(name, folderType)) {
               matches.add(name);
            }
            break;
         case 23:
            if (file.isFile() && matchesFolderType(name, folderType)) {
               matches.add(name);
            }
            break;
         default:
            if (file.isFile() && matchesFolderType(name, folderType)) {
               if (includeExtension) {
                  matches.add(name);
               } else {
                  // matchesFolderType passes only names with a known suffix for these codes, so a
                  // dot is always found. For example, "Kick.WAV" becomes "Kick". Code 21 and 23
                  // entries always keep their full names.
                  matches.add(name.substring(0, name.lastIndexOf(".")));
               }
            }
         }
      }

      String[] result = (String[])matches.toArray(new String[matches.size()]);
      if (result.length > 0) {
         if (useOrderFile) {
            // Order-file entries are compared exactly with the listed names. With includeExtension
            // false, the entries must therefore omit extensions.
            ArrayList order = readOrderFile(folder.getAbsolutePath());
            Comparator comparator = order != null ? new OrderedNameComparator(order) : NAME_COMPARATOR;
            Arrays.sort(result, comparator);
         } else {
            Arrays.sort(result, NAME_COMPARATOR);
         }
      }

      return result;
   }

   public static String getFolderExtension(int folderType) {
      return getFolderExtensionOpt(folderType, false);
   }

   /**
    * Returns the extension with its dot, adding "e" for the embedded form. Audio export codes 8,
    * 9, 10 and 16 always give ".wav". Codes 4, 5, 17, 21, 22, 23 and unknown codes log and return
    * null.
    */
   public static String getFolderExtensionOpt(int folderType, boolean embedded) {
      switch(folderType) {
      case 0:
         return embedded ? ".gspe" : ".gsp";
      case 1:
         return embedded ? ".gsse" : ".gss";
      case 2:
      case 12:
         return embedded ? ".gsne" : ".gsn";
      case 3:
      case 11:
      case 13:
         return embedded ? ".gsye" : ".gsy";
      case 8:
      case 9:
      case 10:
      case 16:
         return ".wav";
      case 6:
         return embedded ? ".vape" : ".vap";
      case 7:
         return embedded ? ".rype" : ".ryp";
      case 14:
         return ".mid";
      case 15:
         return ".sfz";
      case 18:
         return ".gmst";
      case 19:
         return embedded ? ".gppe" : ".gpp";
      case 20:
         return embedded ? ".gpce" : ".gpc";
      default:
         ErrorLog.log("ERROR: Unsupported folder type: ", folderType);
         return null;
      }
   }

   public static String getFolderLabel(int folderType) {
      return getFolderLabelOpt(folderType, false);
   }

   public static String getFolderLabelOpt(int folderType, boolean embedded) {
      switch(folderType) {
      case 0:
         return embedded ? "Pattern\u00a0(Embedded\u00a0Samples)" : "Pattern";
      case 1:
         return embedded ? "Pattern\u00a0Set\u00a0(Embedded\u00a0Samples)" : "Pattern\u00a0Set";
      case 2:
      case 12:
         return embedded ? "Sound\u00a0Set\u00a0(Embedded\u00a0Samples)" : "Sound\u00a0Set";
      case 3:
      case 11:
      case 13:
         return embedded ? "VA\u2011Beast\u00a0Preset\u00a0(Embedded\u00a0Samples)" : "VA\u2011Beast\u00a0Preset";
      case 4:
      case 5:
      case 16:
      case 22:
         return "Sample";
      case 6:
         return embedded ? "Pattern\u00a0(Embedded\u00a0Samples)" : "Pattern";
      case 7:
         return embedded ? "Pattern\u00a0(Embedded\u00a0Samples)" : "Pattern";
      case 8:
         return "Audio\u00a0File";
      case 9:
         return "Bounced\u00a0Track";
      case 10:
         return "Bounced\u00a0Sample";
      case 14:
         return "MIDI\u00a0File";
      case 15:
         return "Generic\u00a0VA\u2011Beast\u00a0Preset";
      case 17:
         return "MIDI\u00a0Sequence";
      case 18:
         return "MIDI\u00a0Settings";
      case 19:
         return embedded ? "Project\u00a0(Embedded\u00a0Samples)" : "Project";
      case 20:
         return embedded ? "Scene\u00a0(Embedded\u00a0Samples)" : "Scene";
      case 23:
         return "File";
      default:
         ErrorLog.log("ERROR: Unsupported folder type: ", folderType);
         return null;
      }
   }

   /**
    * Factory and init content map to virtual "prefix:" roots, which isFileSystemPath treats as
    * non-file-system, so listFiles reads them through eventBus. Codes 9 and 10 are subfolders of
    * the user samples folder. Cases listed after default are still reached by their labels.
    */
   public static String getFolderPath(int folderType) {
      switch(folderType) {
      case 0:
         return StorageDirs.getPatternsDir().getAbsolutePath();
      case 1:
         return StorageDirs.getPatternSetsDir().getAbsolutePath();
      case 2:
         return StorageDirs.getSoundSetsDir().getAbsolutePath();
      case 3:
         return StorageDirs.getSynthPresetsDir().getAbsolutePath();
      case 4:
         return "factorysamples:";
      case 5:
      case 15:
      case 16:
      case 17:
         return StorageDirs.getUserSamplesDir().getAbsolutePath();
      case 6:
         return StorageDirs.getSynthPatternsDir().getAbsolutePath();
      case 7:
         return StorageDirs.getRhythmPatternsDir().getAbsolutePath();
      case 8:
         return StorageDirs.getExportDir().getAbsolutePath();
      case 9:
         return joinPath(StorageDirs.getUserSamplesDir().getAbsolutePath(), "bounced_tracks");
      case 10:
         return joinPath(StorageDirs.getUserSamplesDir().getAbsolutePath(), "bounced_samples");
      case 11:
         return "factorysynthpresets:";
      case 12:
         return "factorysoundsets:";
      case 13:
         return "initsynthpresets:";
      case 14:
         return StorageDirs.getMidiExportDir().getAbsolutePath();
      case 21:
      case 22:
      default:
         ErrorLog.log("ERROR: Unsupported folder type: ", folderType);
         return null;
      case 18:
         return StorageDirs.getMidiSettingsDir().getAbsolutePath();
      case 19:
         return StorageDirs.getGprdProjectsDir().getAbsolutePath();
      case 20:
         return StorageDirs.getGprdScenesDir().getAbsolutePath();
      case 23:
         return StorageDirs.getDataDir().getAbsolutePath();
      }
   }

   /**
    * Returns a bare folder name, not a path. Codes 5 and 15 to 17 share "usersamples". Codes 4, 9
    * to 13, 21 to 23 and unknown codes log and return null.
    */
   public static String getFolderDirName(int folderType) {
      switch(folderType) {
      case 0:
         return "patterns";
      case 1:
         return "patternsets";
      case 2:
         return "soundsets";
      case 3:
         return "synthpresets";
      case 4:
      default:
         ErrorLog.log("ERROR: Unsupported folder type: ", folderType);
         return null;
      case 5:
         return "usersamples";
      case 6:
         return "synthpatterns";
      case 7:
         return "rhythmpatterns";
      case 8:
         return "export";
      case 14:
         return "midiexport";
      case 15:
      case 16:
      case 17:
         return "usersamples";
      case 18:
         return "midisettings";
      case 19:
         return "gprdprojects";
      case 20:
         return "gprdscenes";
      }
   }

   /**
    * A case-insensitive suffix test. It decides whether loadSampleFile decodes first or reads raw
    * first, so ".wav" and ".aif" files are read raw.
    */
   public static boolean isCompressedAudio(String path) {
      return path.toLowerCase(LocaleConstants.defaultLocale).endsWith(".mp3") || path.toLowerCase(LocaleConstants.defaultLocale).endsWith(".ogg") || path.toLowerCase(LocaleConstants.defaultLocale).endsWith(".flac");
   }

   /**
    * True when either the plain or the "e" variant exists, checked with java.io.File.
    */
   public static boolean sampleExists(String path) {
      return findFileVariants(path, false) != null;
   }

   /**
    * Any path lacking these five prefixes counts as a file-system path, including relative ones.
    */
   public static boolean isFileSystemPath(String path) {
      return !path.startsWith("assets:") && !path.startsWith("factorysamples:") && !path.startsWith("factorysoundsets:") && !path.startsWith("factorysynthpresets:") && !path.startsWith("initsynthpresets:");
   }

   public static boolean matchesFolderType(String name, int folderType) {
      if (name == null) {
         return false;
      } else {
         // All suffix tests ignore case. Document types accept both their plain and "e" forms.
         // Codes 4 and 5 accept six audio suffixes, while 8 to 10 and 16 accept only ".wav". Code
         // 17 accepts ".mid" and ".midi" but code 14 accepts only ".mid". Codes 21 and 23 accept
         // any name not starting with ".", and code 22 falls to the default.
         switch(folderType) {
         case 0:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gsp") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gspe");
         case 1:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gss") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gsse");
         case 2:
         case 12:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gsn") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gsne");
         case 3:
         case 11:
         case 13:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gsy") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gsye");
         case 4:
         case 5:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".wav") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".aif") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".aiff") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".mp3") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".ogg") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".flac");
         case 6:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".vap") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".vape");
         case 7:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".ryp") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".rype");
         case 8:
         case 9:
         case 10:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".wav");
         case 14:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".mid");
         case 15:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".sfz");
         case 16:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".wav");
         case 17:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".mid") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".midi");
         case 18:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gmst");
         case 19:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gpp") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gppe");
         case 20:
            return name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gpc") || name.toLowerCase(LocaleConstants.defaultLocale).endsWith(".gpce");
         case 21:
            return !name.startsWith(".");
         case 23:
            return !name.startsWith(".");
         default:
            ErrorLog.log("ERROR: Unsupported folder type: ", folderType);
            return false;
         }
      }
   }

   public static boolean isMimeTypeOf(String mimeType, int folderType) {
      if (mimeType == null) {
         return false;
      } else {
         // The input is lowercased before comparing, and the candidates come without
         // "application/octet-stream", so that type never matches here.
         mimeType = mimeType.toLowerCase(LocaleConstants.defaultLocale);
         String[] types = getFolderMimeTypes(folderType);
         String[] candidates = types;
         int count = types.length;

         for(int index = 0; index < count; ++index) {
            String candidate = candidates[index];
            if (mimeType.equals(candidate)) {
               return true;
            }
         }

         return false;
      }
   }

   // Sorts names by their position in an order list; names not listed come last, alphabetically.
   public static class OrderedNameComparator implements Comparator {
      /**
       * The entries from readOrderFile; their position decides the sort order.
       */
      public ArrayList orderList;

      public OrderedNameComparator(ArrayList orderList) {
         this.orderList = orderList;
      }

      /**
       * Lookup uses indexOf, which takes the first occurrence and is case-sensitive. With the
       * order ["b","a"], compare("a","b") sees indexes 1 and 0 and returns 1, so "b" sorts first.
       * compare("c","a") sees -1 and 1 and returns 1, so listed names come before unlisted ones. A
       * null list falls back to a case-insensitive comparison.
       */
      public int compareNames(String first, String second) {
         if (this.orderList == null) {
            return first.compareToIgnoreCase(second);
         } else {
            int firstIndex = this.orderList.indexOf(first);
            int secondIndex = this.orderList.indexOf(second);
            if (firstIndex == -1 && secondIndex == -1) {
               return first.compareToIgnoreCase(second.toLowerCase(LocaleConstants.defaultLocale));
            } else if (firstIndex == -1) {
               return 1;
            } else if (secondIndex == -1) {
               return -1;
            } else if (firstIndex == secondIndex) {
               return 0;
            } else {
               return firstIndex > secondIndex ? 1 : -1;
            }
         }
      }

      @Override
      public int compare(Object first, Object second) {
         return this.compareNames((String)first, (String)second);
      }
   }
}
