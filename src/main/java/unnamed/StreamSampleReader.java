/*
 * Decodes a FLAC stream frame by frame into the inherited PCM buffer. The first decodeNext lazily
 * opens a reader, registers this object for stream-info events and reads the metadata. Each later
 * call decodes one frame, reusing currentBuffer, and appends its samples, or marks the buffer
 * ended once the reader reports end of stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class StreamSampleReader extends PcmDecodingStream implements EventListener3
{
	public FlacStreamReader reader;

	public Offsettable[] chunks;

	public PcmBuffer currentBuffer;

	public FlacStreamInfo listener;

	public StreamSampleReader(InputStream stream, BaseMetadata metadata, long totalLength)
	{
		this(stream, metadata, totalLength, 2048);
	}

	public StreamSampleReader(InputStream stream, BaseMetadata metadata, long totalLength, int inBufferSize) {
		super(stream,metadata,totalLength,inBufferSize);
	}

	@Override
	public void onEvent(FlacStreamInfo streamInfo) {
		listener = streamInfo;
	}

	// decodes the next frame into the output buffer, or marks the end of the stream
	@Override
  	public void decodeNext() throws IOException {
		if (reader == null) this.open();

		boolean ended = reader.isEndOfStream();

		if (ended) {
			pcmBuffer.setEnded(true);
			return;
		}
		else{
			FrameSet frameSet = reader.readNextFrame();

			// A null frame set writes nothing and leaves the stream not ended, so the caller just
			// calls again.
			if (frameSet != null) {
				currentBuffer = this.reader.decodeFrame(frameSet,currentBuffer);

        		this.writeBuffer(currentBuffer);
			}
		}
  	}

	public void open() throws IOException {
		reader = new FlacStreamReader(inputStream);
		reader.addListener(this);
		chunks = reader.readMetadata();
	}

	public void writeBuffer(PcmBuffer s2) {
		short[] out = s2.getData();
		int len = s2.getLength();
		pcmBuffer.ensureCapacity(len * 2);
		pcmBuffer.write(out, 0, len);
	}
}
