/*
 * Reads a FLAC stream's header, then returns the input as an AudioInputStream that starts with a
 * rebuilt copy of the header bytes the read consumed. readHeader sets flacReader and streamInfo,
 * and decodeStream reads both right after calling it; parse calls decodeStream with an offset of
 * -1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public class FlacStreamDecoder extends StreamParser {
    public FlacStreamReader flacReader;

    public FlacStreamInfo streamInfo;

    @Override
    public AudioInputStream parse(InputStream in) throws IOException, ServiceException {
        return decodeStream(in, -1);
    }

    /**
     * An IOException becomes a ServiceException carrying only its message, and a null stream info
     * also fails.
     */
    public DecodedFormat readHeader(InputStream in, int offset) throws ServiceException {
        try {
            flacReader = new FlacStreamReader(in);
            streamInfo = flacReader.readStreamInfo();
            if (streamInfo == null) {
                throw new ServiceException("No StreamInfo found");
            }
        } catch (IOException e) {
            throw new ServiceException(e.getMessage());
        }
        StreamInfoMetadata metadata = new StreamInfoMetadata(streamInfo);
        return new DecodedFormat(FlacFormat2.FLAC_FORMAT, metadata, -1);
    }

    public AudioInputStream decodeStream(InputStream in, int offset) throws IOException, ServiceException {

        DecodedFormat info = readHeader(in, offset);

        // rebuild the already consumed header bytes and put them in front of the remaining stream
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(out);
        writer.writeBytes(FlacConstants.STREAM_MARKER, FlacConstants.STREAM_MARKER.length);
        streamInfo.write(writer, streamInfo.isEnabled());
        // The reader may have buffered bytes past the header; without copying them here they would
        // be lost between the rebuilt header and the rest of in.
        BitReader2 cacheStream = flacReader.getBitReader();
        byte[] cacheData = new byte[cacheStream.getAvailableByteCount()];
        cacheStream.readBytes(cacheData, cacheData.length);
        out.write(cacheData);

        ByteArrayInputStream hdrIn = new ByteArrayInputStream(out.toByteArray());
        // hdrIn is read to its end before reading continues from in, keeping the bytes in stream
        // order.
        SequenceInputStream headedIn = new SequenceInputStream(hdrIn, in);
        AudioInputStream audioIn = new AudioInputStream(
                headedIn,
                info.getFormat(),
                info.getFrameLength());
        return audioIn;
    }
}
