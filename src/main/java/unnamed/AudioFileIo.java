/*
 * Reads RIFF/WAVE and FORM/AIFF headers into an AudioFormat3, and writes a little-endian WAVE
 * header followed by sample data that is either copied byte for byte or rescaled per channel.
 * readAudioHeader looks at the first four bytes, or hands a decoded stream to readAudioData, and
 * dispatches to readWaveHeader or readAiffHeader. Those walk the chunks, using findChunk to scan
 * for ids and skipFully or skipChunkRemainder to step over payloads. Positions are remembered as
 * the stream's available() count and restored by rewinding and then skipping total minus that
 * count. encodeSamples and copyData both write the header first, stream the data, fire one
 * listener callback per whole percent written and close both streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Holds no state: every member is static and works only on the streams and formats passed in.
 */
public abstract class AudioFileIo {
   /**
    * Decodes each sample to a float, multiplies it by a per-channel gain derived from the peak
    * levels in s, clamps it and encodes it back into the same buffer before writing. s must hold
    * at least one peak per channel, and only little-endian data of at most 32 bits reaches the
    * processing loop.
    */
   public static void encodeSamples(DataInputStream dataInputStream, DataOutputStream dataOutputStream, AudioFormat3 audioFormat, float[] s, boolean normalizeChannels, ValueListener listener) throws IOException {
      int dataLength = audioFormat.dataLength;
      int sampleFrameSize = audioFormat.getFrameSize();
      AudioFileIo.writeWaveHeader(dataOutputStream, audioFormat);
      // Block size is 8192 bytes rounded down to whole frames, so no sample is split across two
      // reads. For example, stereo 24-bit has 6-byte frames: 8192 % 6 = 2, giving 8190 bytes, or
      // 1365 frames.
      int samplesPerChannel = 8192 - 8192 % sampleFrameSize;
      byte[] data = new byte[samplesPerChannel];
      int bitRate = audioFormat.bitRate;
      if (bitRate <= 32) {
         int nrOfChannels = audioFormat.channels;
         boolean bigEndian = audioFormat.bigEndian;
         if (!bigEndian) {
            boolean signed = audioFormat.signed;
            boolean floatType = audioFormat.floating;
            // Bytes per sample of one channel within a frame. For a 4-byte frame with 2 channels
            // this is 2, so channel c starts at offset + 2 * c.
            int individualChannelFrameSize = sampleFrameSize / nrOfChannels;
            // Replaces every channel's peak with the largest one, so all channels get the same
            // gain and keep their balance. Peaks 0.5 and 0.25 both become 0.5, giving a gain of 2
            // on each channel.
            if (normalizeChannels) {
               double maxS = 0.0;

               int i;
               for(i = 0; i < nrOfChannels; ++i) {
                  if (s[i] > maxS) {
                     maxS = (double)s[i];
                  }
               }

               for(i = 0; i < nrOfChannels; ++i) {
                  s[i] = (float)maxS;
               }
            }

            float[] norm = new float[s.length];

            for(int i = 0; i < nrOfChannels; ++i) {
               // Below this threshold the gain stays 1, so near-silent channels are not blown up
               // and a zero peak never reaches the division.
               if (s[i] < 6.1035156E-4F) {
                  norm[i] = 1.0F;
               } else {
                  norm[i] = 1.0F / s[i];
                  // Gains under 1.001 are set to 1, so a channel whose peak is at or above full
                  // scale is never attenuated. A peak of 1.2 gives 0.833, which becomes 1.0, while
                  // a peak of 0.5 keeps its gain of 2.
                  if (norm[i] < 1.001F) {
                     norm[i] = 1.0F;
                  }
               }
            }

            // Counts the data bytes still to read, starting from the same dataLength that
            // writeWaveHeader put into the header.
            int remain = audioFormat.dataLength;
            double percentageWritten = 0.0;

            int bytesRead;
            do {
               int bytesToRead;
               // The last block may be shorter than a full buffer.
               if (remain >= samplesPerChannel) {
                  bytesToRead = samplesPerChannel;
               } else {
                  bytesToRead = remain;
               }

               bytesRead = 0;

               // A single read can return fewer bytes than requested, so reading repeats while the
               // stream still reports bytes available.
               do {
                  bytesRead += dataInputStream.read(data, bytesRead, bytesToRead - bytesRead);
               } while(bytesRead < bytesToRead && dataInputStream.available() > 0);

               remain -= bytesRead;
               int offset = 0;

               // Walks the block one frame at a time. Each pass handles every channel's sample at
               // that frame's offset.
               do {
                  for(int channel = 0; channel < nrOfChannels; ++channel) {
                     int by = offset + individualChannelFrameSize * channel;

                     float value;
                     try {
                        // 12-bit and 20-bit samples are stored in 16 and 24 bits, so they share
                        // the wider codecs. Any other width decodes as 0.
                        switch(bitRate) {
                        case 8:
                           value = SampleCodec.read8ToFloat(data[by], signed);
                           break;
                        case 12:
                        case 16:
                           value = SampleCodec.read16ToFloat(data[by], data[by + 1], bigEndian);
                           break;
                        case 20:
                        case 24:
                           value = SampleCodec.read24ToFloat(data[by], data[by + 1], data[by + 2], bigEndian);
                           break;
                        case 32:
                           value = SampleCodec.read32ToFloat(data[by], data[by + 1], data[by + 2], data[by + 3], bigEndian, floatType);
                           break;
                        default:
                           value = 0.0F;
                        }

                        // Scales the sample and clamps it to [-1, 1] before re-encoding. For
                        // example, 0.6 with a gain of 2 gives 1.2, which is written as 1.0.
                        value *= norm[channel];
                        if (value > 1.0F) {
                           value = 1.0F;
                        } else if (value < -1.0F) {
                           value = -1.0F;
                        }

                        // Writes the sample back over the bytes it was read from, so the buffer
                        // becomes the output block in place.
                        switch(bitRate) {
                        case 8:
                           SampleCodec.write8(value, data, by);
                           break;
                        case 12:
                        case 16:
                           SampleCodec.write16(value, data, by);
                           break;
                        case 20:
                        case 24:
                           SampleCodec.write24(value, data, by);
                           break;
                        case 32:
                           SampleCodec.write32Float(value, floatType, data, by);
                        }
                     } catch (Exception e) {
                        // The message joins offset and channel with nothing between them.
                        throw new RuntimeException("ERROR: by:" + offset + "" + channel, e);
                     }
                  }

                  offset += sampleFrameSize;
               } while(offset != data.length);

               // Writes only the bytes actually read, so a short final block is not padded.
               dataOutputStream.write(data, 0, bytesRead);
               if (listener != null) {
                  // Progress is the output size, header included, as a percentage of dataLength.
                  // onComplete fires once per whole percent crossed, so a move from 3.7 to 6.2
                  // fires it 6 - 3 = 3 times.
                  double newPercentageWritten = (double)((float)dataOutputStream.size() * 100.0F / (float)dataLength);
                  int havePercentageChange = (int)newPercentageWritten - (int)percentageWritten;
                  if (havePercentageChange > 0) {
                     for(int p = 0; p < havePercentageChange; ++p) {
                        listener.onComplete();
                     }
                  }

                  percentageWritten = newPercentageWritten;
               }
            } while(remain > 0 && (bytesRead >= samplesPerChannel || dataInputStream.available() > 0));

            // Both streams are closed here, so callers must not use them after this path returns.
            dataInputStream.close();
            dataOutputStream.close();
         } else {
            ErrorUtil.fail("ERROR: Big Endian not allowed for RIFF wav!");
         }
      } else {
         Logger.logError("ERROR: The bit rate:", bitRate, " is not supported! The max supported bit rate is 32");
      }

   }

   /**
    * Writes the same header and reports progress like encodeSamples, but copies bytes unchanged in
    * 8192-byte blocks. It copies whatever the stream yields rather than stopping at dataLength,
    * and ends at end of stream or at a short read with nothing available. It closes both streams.
    */
   public static void copyData(DataInputStream dataInputStream, DataOutputStream dataOutputStream, AudioFormat3 audioFormat, ValueListener listener) throws IOException {
      int dataLength = audioFormat.dataLength;
      AudioFileIo.writeWaveHeader(dataOutputStream, audioFormat);
      int samplesPerChannel = 8192;
      byte[] data = new byte[samplesPerChannel];
      double percentageWritten = 0.0;

      int bytesRead;
      do {
         bytesRead = dataInputStream.read(data);
         if (bytesRead == -1) {
            break;
         }

         dataOutputStream.write(data, 0, bytesRead);
         if (listener != null) {
            double newPercentageWritten = (double)((float)dataOutputStream.size() * 100.0F / (float)dataLength);
            int havePercentageChange = (int)newPercentageWritten - (int)percentageWritten;
            if (havePercentageChange > 0) {
               for(int p = 0; p < havePercentageChange; ++p) {
                  listener.onComplete();
               }
            }

            percentageWritten = newPercentageWritten;
         }
      } while(bytesRead >= samplesPerChannel || dataInputStream.available() > 0);

      dataInputStream.close();
      dataOutputStream.close();
   }

   // Scans at most maxBytes bytes ahead for the given four-character chunk id.
   public static boolean findChunk(DataInputStream in, char first, char second, char third, char fourth, int maxBytes) throws IOException {
      // Four bytes are needed to hold an id, so smaller limits fail at once without reading.
      if (maxBytes < 4) {
         return false;
      } else {
         try {
            // Keeps a four-byte window and slides it one byte per step. On a match, the stream
            // sits just past the id, so the caller's next read is the chunk size. On a miss, the
            // scanned bytes are consumed and callers rewind if they need them again.
            char[] chunk = new char[]{(char)in.readByte(), (char)in.readByte(), (char)in.readByte(), (char)in.readByte()};
            int remaining = maxBytes - 4;

            do {
               if (chunk[0] == first && chunk[1] == second && chunk[2] == third && chunk[3] == fourth) {
                  return true;
               }

               chunk[0] = chunk[1];
               chunk[1] = chunk[2];
               chunk[2] = chunk[3];
               chunk[3] = (char)in.readByte();
            } while(--remaining > 0);
         } catch (EOFException e) {
            // end of stream: chunk not found
         }

         return false;
      }
   }

   /**
    * Turns a WAVE format tag into a label for error messages. readLittleEndianShort returns a
    * signed short, so the tag 0xFFFE arrives as -2. Unlisted tags produce "Unknown Format (n)".
    */
   public static String describeFormat(int audioFormat) {
      String s;
      switch(audioFormat) {
      case -2:
         s = "EXTENDED";
         break;
      case 0:
         s = "Unspecified";
         break;
      case 1:
         s = "PCM/uncompressed";
         break;
      case 2:
         s = "Microsoft ADPCM";
         break;
      case 3:
         s = "IEEE float";
         break;
      case 6:
         s = "";
         break;
      case 7:
         s = "";
         break;
      case 17:
         s = "";
         break;
      case 20:
         s = "";
         break;
      case 49:
         s = "";
         break;
      case 64:
         s = "";
         break;
      case 80:
         s = "MPEG";
         break;
      default:
         s = "Unknown Format (" + audioFormat + ")";
      }

      return s;
   }

   /**
    * A decoded stream counts as RIFF when readAudioData returns a format. Otherwise the four id
    * bytes are read and consumed, so readAudioHeader, which reads them again, needs the stream
    * back at its start.
    */
   public static boolean isRiffOrForm(ResettableInputStream inputStream) throws IOException {
      String type;
      if (inputStream.isDecoded()) {
         type = readAudioData((ResettableInputStream2)inputStream) != null ? "RIFF" : "";
      } else {
         type = "" + (char)inputStream.readByte() + (char)inputStream.readByte() + (char)inputStream.readByte() + (char)inputStream.readByte();
      }

      if ("RIFF".equals(type)) {
         return true;
      } else if ("FORM".equals(type)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Expects the stream just past "FORM". It reads the big-endian form size and form type, then
    * loops over chunks until COMM, SSND, INST and MARK have all been seen. Afterwards it turns the
    * INST loop marker ids into sample positions through the MARK table and returns a format marked
    * as signed.
    */
   public static AudioFormat3 readAiffHeader(ResettableInputStream inputStream) throws IOException {
      int dataLength = 0;
      short nrOfChannels = -1;
      short bitRate = -1;
      float sampleRate = -1.0F;
      SparseIntArray2 ml = null;
      boolean isFloat = false;
      boolean littleEndian = false;
      int inputStreamBytesAvailable = -1;
      boolean hasComm = false;
      boolean hasData = false;
      boolean hasInst = false;
      boolean hasMark = false;
      // Read only to advance the stream; the value is not used afterwards.
      int formChunkSize = readInt(inputStream);
      String type = "" + (char)inputStream.readByte() + (char)inputStream.readByte() + (char)inputStream.readByte() + (char)inputStream.readByte();
      boolean integerBitRate = "AIFF".equals(type);
      if (!integerBitRate && !"".equals(type)) {
         ErrorUtil.fail("ERROR: Corrupt AIFF Header, unsupported FORM type: " + type);
         return null;
      } else {
         LoopInfo loopInfo = null;
         short loopStart = -1;
         short loopEnd = -1;

         try {
            // Files lacking any of the four chunks read on until readByte throws EOFException.
            // That exception is caught below, and the values gathered so far are kept.
            while(!hasComm || !hasData || !hasInst || !hasMark) {
               char c1 = (char)inputStream.readByte();
               char c2 = (char)inputStream.readByte();
               char c3 = (char)inputStream.readByte();
               char c4 = (char)inputStream.readByte();
               String cc = "" + c1 + c2 + c3 + c4;
               // AIFF sizes are big-endian and exclude the 8-byte id and size.
               int chunkSize = readInt(inputStream);
               if ("COMM".equals(cc)) {
                  int bytesRead = 0;
                  // The COMM fields are channels (2 bytes), frame count (4), bits per sample (2)
                  // and the 80-bit sample rate (10), which is why bytesRead becomes 18 afterwards.
                  nrOfChannels = readShort(inputStream);
                  if (nrOfChannels <= 0) {
                     throw new RuntimeException("ERROR: not an AIFF file: number of channels must be positive");
                  }

                  int numSampleFrames = readInt(inputStream);
                  bitRate = readShort(inputStream);
                  sampleRate = (float)readExtended(inputStream);
                  if (sampleRate <= 0.0) {
                     throw new RuntimeException("ERROR: not an AIFF file: sample rate must be positive");
                  }

                  bytesRead += 18;
                  String id = "NONE";
                  // A COMM chunk longer than 18 bytes carries a four-byte compression id;
                  // otherwise id stays "NONE".
                  if (chunkSize > 18) {
                     c1 = (char)inputStream.readByte();
                     c2 = (char)inputStream.readByte();
                     c3 = (char)inputStream.readByte();
                     c4 = (char)inputStream.readByte();
                     id = "" + c1 + c2 + c3 + c4;
                     bytesRead = bytesRead + 4;
                  }

                  // For 8 to 24 bits, AIFF with id NONE gives big-endian integer samples and the
                  // sowt branch gives little-endian integers; any other combination throws. A
                  // width of 32 has its own tests, 64 is accepted only as float, and other widths
                  // throw.
                  if (bitRate != 8 && bitRate != 12 && bitRate != 16 && bitRate != 20 && bitRate != 24) {
                     if (bitRate == 32) {
                        if ("".equals(type) && "".equals(id.toLowerCase(Locale.ENGLISH))) {
                           isFloat = true;
                        } else if ("".equals(type) && "sowt".equals(id)) {
                           isFloat = false;
                           littleEndian = true;
                        } else {
                           if (!"AIFF".equals(type) || !"NONE".equals(id)) {
                              throw new RuntimeException("ERROR: Unsupported audio format for bitRate: " + bitRate + " (" + type + "/" + id + ")");
                           }

                           isFloat = false;
                        }
                     } else {
                        if (bitRate != 64) {
                           throw new RuntimeException("ERROR: Unsupported audio bitRate: " + bitRate + " (Supported bit rates: 8,12,16,20,24,32,64)");
                        }

                        if (!"".equals(type) || !"".equals(id.toLowerCase(Locale.ENGLISH))) {
                           throw new RuntimeException("ERROR: Unsupported audio format for bitRate: " + bitRate + " (" + type + "/" + id + ")");
                        }

                        isFloat = true;
                     }
                  } else {
                     if ("AIFF".equals(type) && "NONE".equals(id)) {
                        isFloat = false;
                     } else {
                        if (!"".equals(type) || !"sowt".equals(id)) {
                           throw new RuntimeException("ERROR: Unsupported audio format for bitRate: " + bitRate + " (" + type + "/" + id + ")");
                        }

                        isFloat = false;
                        littleEndian = true;
                     }

                  }

                  // Skips whatever the COMM chunk holds beyond the bytes parsed, including the pad
                  // byte.
                  skipChunkRemainder(inputStream, chunkSize, bytesRead);
                  hasComm = true;
               } else {
                  boolean isMark;
                  if ((isMark = "MARK".equals(cc)) || "INST".equals(cc)) {
                     if (isMark) {
                        // Each marker is an id (2 bytes), a position (4) and a length byte (1), so
                        // 7 bytes, followed by the name. A pad byte is read whenever the running
                        // count is odd: 2 + 7 + a 4-character name gives 13, so one byte is
                        // skipped to reach 14.
                        ml = new SparseIntArray2();
                        int bytesRead3 = 0;
                        if (chunkSize > 0) {
                           short numMarkers = readShort(inputStream);
                           bytesRead3 += 2;

                           for(int i = 0; i < numMarkers; ++i) {
                              short markerId = readShort(inputStream);
                              int position = readInt(inputStream);
                              int stringLen = inputStream.readUnsignedByte();
                              bytesRead3 += 7;
                              readString(inputStream, stringLen);
                              bytesRead3 += stringLen;
                              if (bytesRead3 % 2 != 0) {
                                 inputStream.readByte();
                                 ++bytesRead3;
                              }

                              ml.put(markerId, position);
                           }
                        }

                        skipChunkRemainder(inputStream, chunkSize, bytesRead3);
                        hasMark = true;
                     } else {
                        // Reads note, fine tune, note range and velocity range (6 bytes) plus gain
                        // (2), then six shorts for the two loops. That is 8 + 12 = 20 bytes,
                        // matching the two counter updates.
                        loopInfo = new LoopInfo();
                        int bytesRead2 = 0;
                        if (chunkSize > 0) {
                           int midiKey = inputStream.readByte();
                           int fineTurning = inputStream.readByte();
                           // A fine tune beyond ±50 is folded into the neighbouring key. For
                           // example, key 60 with tune 70 becomes key 61 with tune -30.
                           if (fineTurning > 50) {
                              midiKey = (byte)((byte)(midiKey + 1));
                              fineTurning = (byte)((byte)(fineTurning - 100));
                           } else if (fineTurning < -50) {
                              midiKey = (byte)((byte)(midiKey - 1));
                              fineTurning = (byte)((byte)(fineTurning + 50));
                           }

                           loopInfo.baseNote = midiKey;
                           loopInfo.fineTune = fineTurning;
                           loopInfo.lowNote = inputStream.readByte();
                           loopInfo.highNote = inputStream.readByte();
                           loopInfo.lowVelocity = inputStream.readByte();
                           loopInfo.highVelocity = inputStream.readByte();
                           loopInfo.gain = (byte)readShort(inputStream);
                           int playMode = readShort(inputStream);
                           // Play mode 0 becomes loopType -1, mode 2 becomes 1, and any other mode
                           // becomes 0. loopStart and loopEnd read next are marker ids, not sample
                           // positions.
                           if (playMode == 0) {
                              loopInfo.loopType = -1;
                           } else if (playMode == 2) {
                              loopInfo.loopType = 1;
                           } else {
                              loopInfo.loopType = 0;
                           }

                           bytesRead2 += 8;
                           loopStart = readShort(inputStream);
                           loopEnd = readShort(inputStream);
                           // release loop: play mode, begin and end marker
                           readShort(inputStream);
                           readShort(inputStream);
                           readShort(inputStream);
                           bytesRead2 += 12;
                        }

                        skipChunkRemainder(inputStream, chunkSize, bytesRead2);
                        hasInst = true;
                     }
                  } else if (!"SSND".equals(cc)) {
                     // Unrecognised chunks are skipped whole, pad byte included.
                     skipChunkRemainder(inputStream, chunkSize, 0);
                  } else {
                     // Offset and block size take 8 bytes ahead of the samples, so sample bytes =
                     // size - 8 - offset. A size of 1008 with offset 0 gives 1000.
                     int offset = readInt(inputStream);
                     // block size
                     readInt(inputStream);
                     chunkSize -= 8;
                     dataLength = chunkSize - offset;
                     skipFully(inputStream, offset);
                     // While other chunks are still missing, the start of the samples is
                     // remembered as an available() count and the data is skipped so the scan can
                     // go on. If everything has already been seen, the loop ends with the stream
                     // at the first sample byte.
                     if (!hasMark || !hasInst || !hasComm) {
                        inputStreamBytesAvailable = inputStream.available();
                        skipFully(inputStream, (long)dataLength);
                     }

                     hasData = true;
                  }
               }
            }

            // the loop points refer to marker ids, translate them to sample positions
            if (ml != null && ml.size > 0 && loopStart != -1 && loopEnd != -1) {
               // Marker ids not present in the table leave the loop bounds unchanged. The end is
               // stored one below its marker position, so a marker at 1000 gives loopEnd 999.
               int iStart = ml.get(loopStart, -1);
               if (iStart != -1) {
                  loopInfo.loopStart = iStart;
               }

               int iEnd = ml.get(loopEnd, -1);
               if (iEnd != -1) {
                  loopInfo.loopEnd = iEnd - 1;
               }
            }
         } catch (EOFException e) {
            // end of stream: keep the chunks read so far
         }

         // 8-bit samples have no byte order, so they are flagged little-endian just like sowt
         // data.
         boolean bigEndian = !littleEndian && bitRate > 8;
         if (inputStreamBytesAvailable != -1) {
            // After rewinding, available() is the full length, so skipping length minus the
            // remembered count returns to the samples. With 5000 bytes in total and 4200 left at
            // the data start, 800 bytes are skipped.
            inputStream.rewind();
            skipFully(inputStream, inputStream.available() - inputStreamBytesAvailable);
         }

         // The sample rate is truncated to an int, and true marks the data as signed.
         return new AudioFormat3((int)sampleRate, nrOfChannels, bitRate, bigEndian, dataLength, true, isFloat, loopInfo);
      }
   }

   /**
    * Big-endian: bytes 00 00 AC 44 give 44100. A -1 from any read makes the OR negative, so a
    * truncated value throws EOFException instead of returning garbage.
    */
   public static int readInt(InputStream inputStream) throws IOException {
      int b1 = inputStream.read();
      int b2 = inputStream.read();
      int b3 = inputStream.read();
      int b4 = inputStream.read();
      if ((b1 | b2 | b3 | b4) < 0) {
         throw new EOFException();
      }

      return (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
   }

   /**
    * The short cast keeps the sign, so bytes FF FE give -2.
    */
   public static short readShort(InputStream inputStream) throws IOException {
      int b1 = inputStream.read();
      int b2 = inputStream.read();
      if ((b1 | b2) < 0) {
         throw new EOFException();
      }

      return (short)((b1 << 8) + b2);
   }

   /**
    * Reads the decoded stream to its end to count its bytes, rewinds it, and builds the format
    * from the decoder's metadata and that count. It then searches the source stream for a RIFF
    * header so that smpl and inst loop data can be attached.
    */
   public static AudioFormat3 readAudioData(ResettableInputStream2 inputStream) throws IOException {
      int byteLength = 0;
      BaseMetadata m = inputStream.getAudioStream().getFormat();
      byte[] buffer = new byte[8192];

      int length;
      while((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
         byteLength += length;
      }

      inputStream.rewind();
      AudioFormat3 audioFormat = new AudioFormat3((int)m.getSampleRate(), m.getChannels(), m.getSampleSizeInBits(), m.isBigEndian(), byteLength, m.getEncoding() == BaseMetadata.NamedTag.SIGNED, m.getEncoding() == BaseMetadata.NamedTag.FLOAT, (LoopInfo)null);
      ResettableInputStream zippedInput = inputStream.getSourceStream();
      String fileType = "" + (char)zippedInput.readByte() + (char)zippedInput.readByte() + (char)zippedInput.readByte() + (char)zippedInput.readByte();
      if (!"".equals(fileType)) {
         return audioFormat;
      } else {
         int zippedInputAvailable = zippedInput.available();
         // Searches at most 8000 bytes. On a miss it rewinds, skips back to where it stood before
         // the search and tries again. The remembered count is later passed to readSampleChunk as
         // its restart point.
         boolean hasHeader = findChunk(zippedInput, 'R', 'I', 'F', 'F', Math.min(zippedInput.available(), 8000));
         if (!hasHeader) {
            zippedInput.rewind();
            skipFully(zippedInput, (long)(zippedInput.available() - zippedInputAvailable));
            hasHeader = findChunk(zippedInput, 'R', 'I', 'F', 'F', Math.min(zippedInput.available(), 8000));
         }

         if (!hasHeader) {
            return audioFormat;
         } else {
            LoopInfo loopInfo = readSampleChunk(zippedInput, 0, zippedInputAvailable);
            if (loopInfo != null) {
               audioFormat.loopInfo = loopInfo;
            }

            return audioFormat;
         }
      }
   }

   /**
    * Consumes the four id bytes and passes a stream positioned just after them. readWaveHeader
    * ends by placing the stream at the first sample byte.
    */
   public static AudioFormat3 readAudioHeader(ResettableInputStream inputStream) throws IOException {
      if (inputStream.isDecoded()) {
         return readAudioData((ResettableInputStream2)inputStream);
      } else {
         String type = "" + (char)inputStream.readByte() + (char)inputStream.readByte() + (char)inputStream.readByte() + (char)inputStream.readByte();
         if ("RIFF".equals(type)) {
            return readWaveHeader(inputStream);
         } else if ("FORM".equals(type)) {
            return readAiffHeader(inputStream);
         } else {
            ErrorUtil.fail("ERROR: Corrupt Header, RIFF/FORM Chunk not found!");
            return null;
         }
      }
   }

   // Reads an 80-bit IEEE 754 extended precision number.
   public static double readExtended(DataInputStream stream) throws IOException {
      // The exponent is biased by 16383 and the 64-bit mantissa is read as two 32-bit halves. For
      // 44100, the exponent is 16398, giving 15, and the high half is 0xAC440000 = 2890137600, so
      // 2890137600 * 2^(15 - 31) = 44100. An all-ones exponent returns the largest float value.
      int expon = stream.readUnsignedShort();
      long hiMant = (long)stream.readUnsignedShort() << 16 | (long)stream.readUnsignedShort();
      long loMant = (long)stream.readUnsignedShort() << 16 | (long)stream.readUnsignedShort();
      if (expon == 0 && hiMant == 0L && loMant == 0L) {
         return 0.0;
      } else if (expon == 32767) {
         return 3.4028234663852886E38;
      } else {
         expon -= 16383;
         double d = (double)hiMant * Math.pow(2.0, (double)(expon - 31));
         d += (double)loMant * Math.pow(2.0, (double)(expon - 63));
         return d;
      }
   }

   /**
    * Little-endian: bytes 44 AC 00 00 give 44100.
    */
   public static int readLittleEndianInt(InputStream inputStream) throws IOException {
      int b1 = inputStream.read();
      int b2 = inputStream.read();
      int b3 = inputStream.read();
      int b4 = inputStream.read();
      if ((b1 | b2 | b3 | b4) < 0) {
         throw new EOFException();
      }

      return (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
   }

   /**
    * Little-endian counterpart of readShort.
    */
   public static short readLittleEndianShort(InputStream inputStream) throws IOException {
      int b1 = inputStream.read();
      int b2 = inputStream.read();
      if ((b1 | b2) < 0) {
         throw new EOFException();
      }

      return (short)((b2 << 8) + b1);
   }

   /**
    * Searches for smpl and then inst. Each search covers at most 8000 bytes and stops headerSize
    * bytes before the end. After a miss, the stream is rewound to the point where dataSize bytes
    * remain and the search is retried. Returns null when neither chunk is found.
    */
   public static LoopInfo readSampleChunk(ResettableInputStream inputStream, int headerSize, int dataSize) throws IOException {
      boolean hasSmpl = findChunk(inputStream, 's', 'm', 'p', 'l', Math.min(inputStream.available() - headerSize, 8000));
      if (!hasSmpl) {
         inputStream.rewind();
         skipFully(inputStream, (long)(inputStream.available() - dataSize));
         hasSmpl = findChunk(inputStream, 's', 'm', 'p', 'l', Math.min(inputStream.available() - headerSize, 8000));
      }

      LoopInfo info = null;
      if (hasSmpl) {
         info = new LoopInfo();
         // The chunk size and nine 4-byte smpl header fields, 40 bytes in all. They are read to
         // advance the stream, and only the loop count affects what follows.
         int chunkSize = readLittleEndianInt(inputStream);
         int manufacturer = readLittleEndianInt(inputStream);
         int product = readLittleEndianInt(inputStream);
         int samplePeriodNanos = readLittleEndianInt(inputStream);
         int midiNote = readLittleEndianInt(inputStream);
         int midiPitchFraction = readLittleEndianInt(inputStream);
         int smpteFormat = readLittleEndianInt(inputStream);
         int smpteOffset = readLittleEndianInt(inputStream);
         int nrOfSampleLoops = readLittleEndianInt(inputStream);
         int samplerDataSize = readLittleEndianInt(inputStream);

         // Each loop record is six ints (24 bytes). All records are read, but only the first sets
         // info: type 1 stays 1 and any other type becomes 0, matching what writeWaveHeader
         // writes.
         for(int i = 0; i < nrOfSampleLoops; ++i) {
            int cuePointID = readLittleEndianInt(inputStream);
            int type = readLittleEndianInt(inputStream);
            int start = readLittleEndianInt(inputStream);
            int end = readLittleEndianInt(inputStream);
            int fraction = readLittleEndianInt(inputStream);
            int playCount = readLittleEndianInt(inputStream);
            if (i == 0) {
               if (type != 1) {
                  info.loopType = 0;
               } else {
                  info.loopType = 1;
               }

               info.loopStart = start;
               info.loopEnd = end;
            }
         }
      }

      boolean hasInst = findChunk(inputStream, 'i', 'n', 's', 't', Math.min(inputStream.available() - headerSize, 8000));
      if (!hasInst) {
         inputStream.rewind();
         skipFully(inputStream, (long)(inputStream.available() - dataSize));
         hasInst = findChunk(inputStream, 'i', 'n', 's', 't', Math.min(inputStream.available() - headerSize, 8000));
      }

      if (hasInst) {
         if (info == null) {
            info = new LoopInfo();
         }

         int subChunkSize = readLittleEndianInt(inputStream);
         int midiKey2 = inputStream.readByte();
         int fineTuning = inputStream.readByte();
         // Same folding of an out-of-range fine tune into the key as in readAiffHeader.
         if (fineTuning > 50) {
            midiKey2 = (byte)(midiKey2 + 1);
            fineTuning -= 100;
         } else if (fineTuning < -50) {
            midiKey2 = (byte)(midiKey2 - 1);
            fineTuning += 50;
         }

         info.baseNote = midiKey2;
         info.fineTune = fineTuning;
         // WAVE inst order is note, fine tune, gain, low and high note, low and high velocity.
         // Gain comes third here, unlike AIFF.
         info.gain = inputStream.readByte();
         info.lowNote = inputStream.readByte();
         info.highNote = inputStream.readByte();
         info.lowVelocity = inputStream.readByte();
         info.highVelocity = inputStream.readByte();
         // padding byte
         inputStream.readByte();
      }

      return info;
   }

   /**
    * Reads len bytes one by one and decodes them with the platform's default charset.
    */
   public static String readString(DataInputStream stream, int len) throws IOException {
      byte[] bchunk = new byte[len];

      for(int i = 0; i < len; ++i) {
         bchunk[i] = (byte)stream.read();
      }

      return new String(bchunk);
   }

   /**
    * Expects the stream just past "RIFF". It finds the fmt and data chunks within the RIFF chunk,
    * then looks for loop data and leaves the stream at the first sample byte.
    */
   public static AudioFormat3 readWaveHeader(ResettableInputStream stream) throws IOException {
      int inputStreamBytesAvailable = readLittleEndianInt(stream);
      int fileLength = stream.available();
      // Becomes the number of bytes lying beyond the RIFF chunk, so searches stop at its end. A
      // RIFF size of 1000 with 1200 bytes available gives 200. A negative size counts as spanning
      // everything, which gives 0.
      inputStreamBytesAvailable = fileLength - (inputStreamBytesAvailable < 0 ? fileLength : inputStreamBytesAvailable);
      int fmtChunkSize = -1;
      char c1 = (char)stream.readByte();
      char c2 = (char)stream.readByte();
      char c3 = (char)stream.readByte();
      char c4 = (char)stream.readByte();
      String cc = "" + c1 + c2 + c3 + c4;
      if (!"WAVE".equals(cc)) {
         ErrorUtil.fail("ERROR: Corrupt WAVE Header, unsupported RIFF type: " + cc);
         return null;
      } else {
         while(true) {
            int maxBytes2;
            boolean hasFmt;
            // On the first pass the size is -1, so "fmt " is searched for within 8000 bytes and
            // its size read. Sizes outside 1 to 200 trigger a search for another "fmt " id.
            if (fmtChunkSize <= 0 || fmtChunkSize > 200) {
               maxBytes2 = Math.min(stream.available() - inputStreamBytesAvailable, 8000);
               hasFmt = findChunk(stream, 'f', 'm', 't', ' ', maxBytes2);
               if (hasFmt) {
                  fmtChunkSize = readLittleEndianInt(stream);
                  continue;
               }

               Logger.logError("ERROR: Corrupt WAVE Header, fmt Chunk not found after ", maxBytes2, " bytes!");
               return null;
            }

            short audioFormat = readLittleEndianShort(stream);
            // Accepts PCM (1), IEEE float (3), or the extensible tag (-2) when the fmt chunk is at
            // least 40 bytes: 16 base bytes plus a 2-byte extension size and 22 extension bytes.
            if (audioFormat != 1 && audioFormat != 3 && (audioFormat != -2 || fmtChunkSize < 40)) {
               throw new RuntimeException("ERROR: Unsupported audio format: " + describeFormat(audioFormat));
            }

            short nrOfChannels = readLittleEndianShort(stream);
            if (nrOfChannels <= 0) {
               ErrorUtil.fail("ERROR: The nr of channels must be positive!");
               return null;
            }

            if (nrOfChannels > 2) {
               ErrorUtil.fail("ERROR: The maximum nr of channels is 2!");
               return null;
            }

            int sampleRate = readLittleEndianInt(stream);
            if (sampleRate <= 0) {
               ErrorUtil.fail("ERROR: The sampleRate must be positive!");
               return null;
            }

            // Byte rate and block align are read only to advance the stream; they are not checked.
            int byteRate = readLittleEndianInt(stream);
            short blockAlign = readLittleEndianShort(stream);
            short bitRate = readLittleEndianShort(stream);
            boolean isFloat = false;
            // In the extensible form, the width read after the extension size replaces bitRate.
            // The 4-byte field named subFormat must be 1, after which the data is handled as plain
            // PCM.
            if (audioFormat == -2) {
               short extensionSize = readLittleEndianShort(stream);
               bitRate = readLittleEndianShort(stream);
               short samplesPerBlock = readLittleEndianShort(stream);
               short channelMask = readLittleEndianShort(stream);
               int subFormat = readLittleEndianInt(stream);
               short subFormatData2 = readLittleEndianShort(stream);
               if (subFormat != 1) {
                  Logger.logError("ERROR: Unsupported audio sub format: ", subFormat);
                  return null;
               }

               audioFormat = 1;
            }

            // Widths of 8 to 24 require PCM. 32 bits is float under tag 3 and integer under PCM,
            // 64 bits is accepted only as float, and any other width returns null.
            if (bitRate != 8 && bitRate != 12 && bitRate != 16 && bitRate != 20 && bitRate != 24) {
               if (bitRate == 32 || bitRate == 64) {
                  if (audioFormat == 3) {
                     isFloat = true;
                  } else if (audioFormat != 1 || bitRate != 32) {
                     throw new RuntimeException("ERROR: Unsupported audio format for bitRate: " + bitRate + " (" + describeFormat(audioFormat) + ")");
                  }
               } else {
                  Logger.logError("ERROR: Unsupported audio bitRate: ", bitRate, " (Supported bit rates: 8,12,16,20,24,32,64)");
                  return null;
               }
            } else if (audioFormat != 1) {
               throw new RuntimeException("ERROR: Unsupported audio format for bitRate: " + bitRate + " (" + describeFormat(audioFormat) + ")");
            }

            int dataLength = 0;
            int dataStart = -1;

            // Finds "data" within 16000 bytes and records its start as an available() count. It
            // then skips the payload so readSampleChunk can search after it. A negative size takes
            // all remaining bytes, and a zero-length chunk sends the search on to the next data
            // id.
            while(dataLength == 0) {
               maxBytes2 = Math.min(stream.available() - inputStreamBytesAvailable, 16000);
               hasFmt = findChunk(stream, 'd', 'a', 't', 'a', maxBytes2);
               if (!hasFmt) {
                  Logger.logError("ERROR: Corrupt WAVE Header, data Chunk not found after ", maxBytes2, " bytes!");
                  return null;
               }

               dataLength = readLittleEndianInt(stream);
               dataStart = stream.available();
               if (dataLength < 0) {
                  dataLength = dataStart;
               }

               skipFully(stream, dataLength);
            }

            // Passing fileLength makes any retry in readSampleChunk restart just past the RIFF
            // size field.
            LoopInfo loopInfo = readSampleChunk(stream, inputStreamBytesAvailable, fileLength);
            // position the stream at the start of the sample data
            stream.rewind();
            // A full length of 10044 with dataStart 10000 skips 44 bytes to the first sample.
            skipFully(stream, (long)(stream.available() - dataStart));
            // WAVE data is always flagged little-endian here, with false passed for signed.
            return new AudioFormat3(sampleRate, nrOfChannels, bitRate, false, dataLength, false, isFloat, loopInfo);
         }
      }
   }

   /**
    * skip may return 0 before the end of the stream, so a single byte is read to tell a stalled
    * skip from end of stream. Reaching the end stops silently.
    */
   public static void skipFully(DataInputStream inputStream, long nrOfBytes) throws IOException {
      while(nrOfBytes > 0L) {
         long skipped = inputStream.skip(nrOfBytes);
         if (skipped <= 0L) {
            if (inputStream.read() == -1) {
               break;
            }

            skipped = 1L;
         }

         nrOfBytes -= skipped;
      }

   }

   // Chunks are padded to an even size.
   public static void skipChunkRemainder(DataInputStream inputStream, int chunksize, int bytesRead) throws IOException {
      // Adds a pad byte when the remainder is odd. A 21-byte chunk with 18 bytes read skips 3 + 1
      // = 4.
      int remaining = chunksize - bytesRead;
      if (remaining > 0) {
         int bytesToSkip = remaining + remaining % 2;
         skipFully(inputStream, (long)bytesToSkip);
      }

   }

   /**
    * Little-endian, unlike readInt: 44100 is written as 44 AC 00 00.
    */
   public static void writeInt(int value, DataOutputStream out) throws IOException {
      byte[] bytes = new byte[]{(byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24)};
      out.write(bytes, 0, 4);
   }

   public static void writeShort(short value, DataOutputStream out) throws IOException {
      byte[] bytes = new byte[]{(byte)value, (byte)(value >> 8)};
      out.write(bytes, 0, 2);
   }

   /**
    * Writes only the low byte of each char, so one byte per character.
    */
   public static void writeString(String word, DataOutputStream out) throws IOException {
      int len = word.length();

      for(int i = 0; i < len; ++i) {
         out.writeByte((byte)word.charAt(i));
      }

   }

   /**
    * The RIFF size is 36 (WAVE id, fmt header and its 16 bytes, data header), plus the data, plus
    * each extra chunk with its 8-byte header. dataLength 1000 with no loopInfo gives 1036; with a
    * loop and inst data it gives 1000 + 36 + 68 + 16 = 1120.
    */
   public static void writeWaveHeader(DataOutputStream out, AudioFormat3 audioFormat) throws IOException {
      writeString("RIFF", out);
      int sampleChunkDataSize = 0;
      int formatChunkDataSize = 16;
      int instChunkDataSize = 0;
      int loopChunkCount = 0;
      if (audioFormat.loopInfo != null) {
         if (audioFormat.loopInfo.hasLoop()) {
            // The smpl data is 36 bytes of header fields plus 24 per loop record, so one loop
            // gives 60.
            sampleChunkDataSize = 60;
            loopChunkCount = 1;
         } else {
            sampleChunkDataSize = 36;
         }

         if (audioFormat.loopInfo.hasInstrumentData()) {
            instChunkDataSize = 8;
         }
      }

      // each of the smpl and inst chunks adds its 8-byte id and size to its data
      writeInt(36 + audioFormat.dataLength + (sampleChunkDataSize > 0 ? 8 + sampleChunkDataSize : 0) + (instChunkDataSize > 0 ? 8 + instChunkDataSize : 0), out);
      writeString("WAVE", out);
      writeString("fmt ", out);
      writeInt(formatChunkDataSize, out);
      // Tag 3 for float and 1 otherwise; the extensible form is never written.
      writeShort(audioFormat.floating ? (short)3 : (short)1, out);
      writeShort((short)audioFormat.channels, out);
      writeInt(audioFormat.sampleRate, out);
      writeInt(audioFormat.getByteRate(), out);
      writeShort((short)audioFormat.getFrameSize(), out);
      writeShort((short)audioFormat.bitRate, out);
      LoopInfo li = audioFormat.loopInfo;
      if (li != null) {
         writeString("smpl", out);
         writeInt(sampleChunkDataSize, out);
         writeInt(0, out);
         writeInt(0, out);
         // Fields in the same order readSampleChunk reads them. Only the sample period, the base
         // note and the loop count carry values; the rest are written as 0.
         writeInt(audioFormat.getSamplePeriod(), out);
         writeInt(li.baseNote, out);
         writeInt(0, out);
         writeInt(0, out);
         writeInt(0, out);
         writeInt(loopChunkCount, out);
         writeInt(0, out);

         // At most one loop record is written: cue id, type (1 or 0), start, end, fraction 0 and
         // play count 0.
         for(int i = 0; i < loopChunkCount; ++i) {
            writeInt(i, out);
            writeInt(li.loopType == 1 ? 1 : 0, out);
            writeInt(li.loopStart, out);
            writeInt(li.loopEnd, out);
            writeInt(0, out);
            writeInt(0, out);
         }

         if (li.hasInstrumentData()) {
            writeString("inst", out);
            writeInt(8, out);
            out.writeByte(li.baseNote);
            out.writeByte(li.fineTune);
            out.writeByte(li.gain);
            // Without a stored note range 0 to 127 is written, and without a velocity range 1 to
            // 127.
            if (li.hasNoteRange()) {
               out.writeByte(li.lowNote);
               out.writeByte(li.highNote);
            } else {
               out.writeByte(0);
               out.writeByte(127);
            }

            if (li.hasVelocityRange()) {
               out.writeByte(li.lowVelocity);
               out.writeByte(li.highVelocity);
            } else {
               out.writeByte(1);
               out.writeByte(127);
            }

            // The pad byte brings the inst data up to its declared 8 bytes.
            out.writeByte(0);
         }
      }

      // The data chunk header comes last, so exactly dataLength bytes must follow it for the RIFF
      // size to match.
      writeString("data", out);
      writeInt(audioFormat.dataLength, out);
   }
}
