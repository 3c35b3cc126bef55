package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/*
* Loads a sample and returns it as a fixed point buffer [chunk][channel][sample],
* resampled to the engine's sample rate, where a short covers Short.MIN_VALUE to Short.MAX_VALUE.
*/
public class SampleLoader
{
	/**
	 * True while a load is in progress. Only a completed load or reset() clears it, so a load that
	 * ends in an IOException leaves it set.
	 */
	public boolean loading;

	public short[][][] samples;
	public float gain;

	public int chunkRatio;
	public int chunkCount;
	public int chunkChannels;

	public int frameCount;
	public int channelCount;

	public AudioFormat3 sampleInfo;

	public int sampleSum;

	public SampleLoader( final ResettableInputStream inStream, final ValueListener progressListener )
	{
		// Closes the stream once loading finishes.
		this( inStream, true, progressListener );
	}

	public SampleLoader( final ResettableInputStream inStream, final boolean closeStream, final ValueListener progressListener )
	{
		super();

		// Integer.MAX_VALUE places no cap on the data length taken from the header.
		load( inStream, Integer.MAX_VALUE, closeStream, progressListener );
	}

	// Interpolates linearly between two shorts
	public static short interpolate( final short start, final short end, final double position )
	{
		if( 0.0 >= position ) return start;
		if( 1.0 <= position ) return end;

		// Positions outside 0..1 are clamped to the end points. Example: start 100, end 200,
		// position 0.25 gives 125. The cast truncates toward zero.
		return (short)(start * (1.0 - position) + end * position);
	}

	public static void skipFully( final DataInputStream inStream, long amount ) throws IOException
	{
		// A single skip call may skip fewer bytes than requested, so it is repeated until the
		// whole amount is consumed.
		while( amount > 0 )
		{
			long n = inStream.skip(amount);
			if( n <= 0 )
			{
				if( inStream.read() < 0 ) throw new EOFException();
				n = 1;
			}
			amount -= n;
		}
	}

	public AudioFormat3 getSampleInfo()
	{
		return sampleInfo;
	}

	public final void load( final ResettableInputStream inStream, final int numberOfFrames, final boolean closeStream, final ValueListener progressListener )
	{
		loading = true;

		try
		{
			final int initAvailable = inStream.available();

			final AudioFormat3 sampleInf = AudioFileIo.readAudioHeader( inStream );
			// Whether the stream can be reopened decides below whether a read may stop early when
			// nothing is available.
			final boolean allowReset = inStream.canReopen();

			// A smaller limit truncates the data. The retry below relies on this to load only what
			// was already read.
			if( numberOfFrames < sampleInf.dataLength ) sampleInf.dataLength = numberOfFrames;

			// Checked before any buffer is allocated, so a sample that does not fit throws
			// MemoryException instead of partially loading.
			if( !AudioEngine.hasRoom(sampleInf.dataLength) )
			{
				final float availableMb = AudioEngine.getHeadroom() / 1024f;
				MemoryException ex = new MemoryException(
						"Not enough free Memory to load Sample! Requested: "
						+ FloatFormat.format(sampleInf.dataLength / 1024f / 1024f, 1)
						+ "mb, Available: "
						+ FloatFormat.format(availableMb, 1)
						+ "mb" );

				throw ex;
			}

			final int iniSampleRate = sampleInf.sampleRate;
			final int iniBitSize = sampleInf.bitRate;
			final int iniFrameCount = sampleInf.dataLength;

			// These checks guard the divisions below. A block of at least one byte per channel
			// keeps iniSampleSize above zero.
			if( iniSampleRate <= 0 || sampleInf.channels <= 0 || sampleInf.getFrameSize() < sampleInf.channels )
			{
				throw new IOException( "Invalid audio header: sampleRate=" + iniSampleRate
						+ ", channels=" + sampleInf.channels
						+ ", blockSize=" + sampleInf.getFrameSize() );
			}

			final int engineSampleRate = ServiceHolder.engine.getSampleRate();
			// The product is taken in long because frame count times sample rate can exceed int,
			// e.g. 1,000,000 * 48000.
			final int finFrameCount = (int)((long)iniFrameCount * engineSampleRate / iniSampleRate);
			channelCount = sampleInf.channels;

			final int iniBlockSize = sampleInf.getFrameSize();
			final boolean isBigEndian = sampleInf.bigEndian;
			final boolean unsignedPCM = sampleInf.signed;
			final boolean isMuLawAlaw = sampleInf.muLawAlaw;

			// Bytes per channel sample, e.g. a 4-byte block with 2 channels gives 2.
			final int iniSampleSize = iniBlockSize / channelCount;

			// dataLength is counted in bytes here, since remFrames below is reduced by bytes read.
			// Dividing by bytes per frame gives an estimated frame count at the engine rate, which
			// is replaced by the exact count after loading.
			frameCount = (int)((double)finFrameCount / iniSampleSize / channelCount);


			// calculate the size of the buffer
			int bufferSize = (int)(16384 * (double)iniBlockSize * (double)iniSampleRate / (double)engineSampleRate);

			// If size in bytes is not divisible by block size, decrease that size!
			if (bufferSize%iniBlockSize > 0)
			{
				// Example: 16384 engine frames with 4-byte blocks, converted from 44100 Hz to
				// 48000 Hz, need 60211 bytes. That is trimmed to 60208 so only whole frames are
				// read.
				bufferSize = bufferSize - (bufferSize%iniBlockSize);
			}

			// A zero-sized buffer would never advance the read loop.
			if( bufferSize <= 0 )
			{
				throw new IOException( "Invalid audio header: blockSize=" + iniBlockSize
						+ ", sampleRate=" + iniSampleRate );
			}

			final byte[] buffer = new byte[bufferSize];


			// calculate how often we can load from this buffer
			chunkRatio = (int)((double)bufferSize * (double)engineSampleRate / (double)iniSampleRate / (double)iniBlockSize);
			// chunkRatio is the engine-rate frame count one full buffer yields, 16383 for the
			// example above. chunkCount rounds up so a partial last chunk gets its own slot.
			chunkCount = (int)Math.ceil((double)frameCount / (double)chunkRatio);
			chunkChannels = channelCount;
			final short[][][] samples = new short[chunkCount][chunkChannels][];

			// Counts remaining data in the same byte units as dataLength.
			int remFrames = sampleInf.dataLength;

			final short[] lastSamples = new short[channelCount];
			final short[][] lastSampleBuffers = new short[channelCount][];

			final float totalFrames = iniFrameCount;
			float nextPercentage = 0;

			short maxAmp = 0;
			int bigestSampleSum = 0;

			// bytes of the stream consumed by the previous chunks
			int samplePart = 0;

			// Bytes at the end of the buffer that the current chunk did not consume. They are
			// moved to the front for the next chunk.
			int lastBufferRemaining = 0;

			// samples produced by the previous chunks
			int sampleCount = 0;

			// Interpolation fraction of the sample left pending at the end of the previous chunk.
			double lastBufExtraByPos = 0;

			for( int currentCluster = 0; currentCluster < chunkCount; currentCluster++ )
			{
				try
				{
					final boolean lastCluster = currentCluster == chunkCount - 1;

					if( lastBufferRemaining > 0 )
					{
						// move the remaining bytes at the end of array to the begin
						for( int i = bufferSize - lastBufferRemaining, m = 0; i < bufferSize; i++, m++ )
						{
							// Carried bytes are moved before reading so the new data continues
							// right after them.
							buffer[m] = buffer[i];
						}
					}

					// New bytes are limited both by free buffer space and by the remaining data.
					// The carried bytes are added back to give the target fill.
					int reqLoadingBytes = bufferSize - lastBufferRemaining;
					if( remFrames < reqLoadingBytes ) reqLoadingBytes = remFrames;
					reqLoadingBytes = reqLoadingBytes + lastBufferRemaining;

					// load the buffer until it is either full or data ends
					int posByte = lastBufferRemaining;
					int remLoadingBytes = reqLoadingBytes - lastBufferRemaining;
					// A read may return fewer bytes than asked. The loop stops at end of stream,
					// when the target is reached, or, for a stream that can be reopened, when
					// nothing more is available.
					while( true )
					{
						int succLoadedBytes = inStream.read(buffer, posByte, remLoadingBytes);

						if( succLoadedBytes == -1 ) break;

						posByte += succLoadedBytes;
						remLoadingBytes -= succLoadedBytes;

						if( posByte >= reqLoadingBytes ) break;

						if( allowReset )
						{
							if( inStream.available() <= 0 ) break;
						}
					}

					// substract loaded bytes from the remaining sample data
					remFrames -= (posByte - lastBufferRemaining);
					// If data remains but the buffer could not be filled, the stream is reopened
					// and the sample is loaded again, capped at the amount already read. This call
					// then returns with the results of that nested load.
					if( remFrames > 0 )
					{
						// oops, not all frames loaded...
						if( posByte < reqLoadingBytes )
						{
							// reopen the stream and load again, limited to what could be read so far
							int samplePos = sampleInf.dataLength - remFrames;

							inStream.recreateStream();

							final int loadedSamples = inStream.available() - initAvailable;
							skipFully( inStream, loadedSamples );

							reset();
							// No progress listener is passed, so the retry reports no progress.
							load( inStream, samplePos, closeStream, null );
							return;
						}
					}

					// decode those samples into the chunk's channel buffers
					for( int ch = 0; ch < chunkChannels; ch++ )
					{
						// Each channel gets as many output samples as the bytes read convert to at
						// the engine rate.
						samples[currentCluster][ch] = new short[(int)((double)posByte * (double)engineSampleRate / (double)iniSampleRate / (double)iniBlockSize)];
					}

					int samplePos = 0;
					final int steps = samples[currentCluster][0].length;

					while( samplePos < steps )
					{
						// Source byte position of this output sample, relative to the buffer
						// start. Example: 4-byte blocks, 44100 to 48000 Hz, output sample 10 of
						// the first chunk: 10 * 4 * 0.91875 = 36.75. That is block 36 with
						// fraction 0.75 / 4 = 0.1875.
						final double byteAddress = (samplePos + sampleCount) * (double)iniBlockSize * (double)iniSampleRate / (double)engineSampleRate - samplePart;
						final int byteAddressInt = (int)byteAddress;

						final int nonDivisableBytes = byteAddressInt % iniBlockSize;
						final int byteAddressFirst = byteAddressInt - nonDivisableBytes;
						final double byteAddressFractionSec = (byteAddress - byteAddressFirst) / iniBlockSize;

						final int byteAddressSecond = byteAddressFirst + iniBlockSize;

						// On the last step, the bytes from the frame after the last one used up to
						// the buffer end are carried to the next chunk.
						if( samplePos == steps - 1 )
						{
							// the whole blocks after the last used one are carried over to the next chunk
							final int nonDivisableSamples = (bufferSize - byteAddressSecond) % iniBlockSize;
							lastBufferRemaining = bufferSize - byteAddressSecond - nonDivisableSamples;
						}

						for( int ch = 0; ch < channelCount; ch++ )
						{
							//addresses for the current channel
							final int byteAddressCh = ch * iniSampleSize;
							// Frames are interleaved, so each channel's sample sits iniSampleSize
							// bytes further into the frame.
							final int byi = byteAddressFirst + byteAddressCh;
							final int byiNext = byteAddressCh + byteAddressSecond;

							try
							{
								short currentSample;
								short readSampleMax;

								if( iniBitSize == 8 )
								{
									currentSample = readSampleMax = SampleCodec.read8ToShort( buffer[byi], unsignedPCM );
									// The first sample of a chunk completes the sample left
									// pending by the previous chunk, overwriting the placeholder
									// in that chunk's last slot.
									if( samplePos == 0 && lastSampleBuffers[ch] != null )
									{
										final short lastSample = lastSamples[ch];

										// finish the last sample of the previous chunk with the first one of this chunk
										final short ovSa = interpolate( lastSample, currentSample, lastBufExtraByPos );

										final short[] lastBuffer = lastSampleBuffers[ch];
										lastBuffer[lastBuffer.length - 1] = ovSa;

										lastSampleBuffers[ch] = null;
									}

									// a fractional sample requested?
									if( byteAddressFractionSec > 0 )
									{
										// is the next sample accessible in this buffer?
										// if not keep the sample to finish it in the next chunk.
										if( samplePos < steps - 1 && byiNext < bufferSize )
										{
											// Blends this frame with the next by the fractional
											// position.
											currentSample = interpolate( readSampleMax, SampleCodec.read8ToShort(
													buffer[byiNext], unsignedPCM), byteAddressFractionSec );
										}
										else
										{
											// When the next frame is not in this buffer, or this
											// is the last step, the uninterpolated value is stored
											// now. The next chunk replaces it once it supplies the
											// following frame.
											lastBufExtraByPos = byteAddressFractionSec;
											lastSamples[ch] = readSampleMax;
											lastSampleBuffers[ch] = samples[currentCluster][ch];
										}
									}

								}
								else if( iniBitSize == 12 || iniBitSize == 16 )
								{
									currentSample = readSampleMax = SampleCodec.read16ToShort( buffer[byi], buffer[byi+1], isBigEndian );
									if( samplePos == 0 && lastSampleBuffers[ch] != null )
									{
										final short lastSample = lastSamples[ch];

										// finish the last sample of the previous chunk with the first one of this chunk
										final short ovSa = interpolate( lastSample, currentSample, lastBufExtraByPos );

										final short[] lastBuffer = lastSampleBuffers[ch];
										lastBuffer[lastBuffer.length - 1] = ovSa;

										lastSampleBuffers[ch] = null;
									}

									// a fractional sample requested?
									if( byteAddressFractionSec > 0 )
									{
										// is the next sample accessible in this buffer?
										// if not keep the sample to finish it in the next chunk.
										if( samplePos < steps - 1 && byiNext < bufferSize )
										{
											currentSample = interpolate( readSampleMax, SampleCodec.read16ToShort(
													buffer[byiNext], buffer[byiNext+1], isBigEndian), byteAddressFractionSec );
										}
										else
										{
											lastBufExtraByPos = byteAddressFractionSec;
											lastSamples[ch] = readSampleMax;
											lastSampleBuffers[ch] = samples[currentCluster][ch];
										}
									}

								}
								else if( iniBitSize == 20 || iniBitSize == 24 )
								{
									currentSample = readSampleMax = SampleCodec.read24ToShort( buffer[byi],
											buffer[byi+1],
											buffer[byi+2],
											isBigEndian );

									if( samplePos == 0 && lastSampleBuffers[ch] != null )
									{
										final short lastSample = lastSamples[ch];

										// finish the last sample of the previous chunk with the first one of this chunk
										final short ovSa = interpolate( lastSample, currentSample, lastBufExtraByPos );

										final short[] lastBuffer = lastSampleBuffers[ch];
										lastBuffer[lastBuffer.length - 1] = ovSa;

										lastSampleBuffers[ch] = null;
									}

									// a fractional sample requested?
									if( byteAddressFractionSec > 0 )
									{
										// is the next sample accessible in this buffer?
										// if not keep the sample to finish it in the next chunk.
										if( samplePos < steps - 1 && byiNext < bufferSize )
										{
											currentSample = interpolate( readSampleMax, SampleCodec.read24ToShort(
													buffer[byiNext],
													buffer[byiNext+1],
													buffer[byiNext+2],
													isBigEndian), byteAddressFractionSec );
										}
										else
										{
											lastBufExtraByPos = byteAddressFractionSec;
											lastSamples[ch] = readSampleMax;
											lastSampleBuffers[ch] = samples[currentCluster][ch];
										}
									}

								}
								else if( iniBitSize == 32 )
								{
									currentSample = readSampleMax = SampleCodec.read32ToShort( buffer[byi],
											buffer[byi+1],
											buffer[byi+2],
											buffer[byi+3],
											isBigEndian,
											isMuLawAlaw );
									if( samplePos == 0 && lastSampleBuffers[ch] != null )
									{
										final short lastSample = lastSamples[ch];

										// finish the last sample of the previous chunk with the first one of this chunk
										final short ovSa = interpolate( lastSample, currentSample, lastBufExtraByPos );

										final short[] lastBuffer = lastSampleBuffers[ch];
										lastBuffer[lastBuffer.length - 1] = ovSa;

										lastSampleBuffers[ch] = null;
									}

									// a fractional sample requested?
									if( byteAddressFractionSec > 0 )
									{
										// is the next sample accessible in this buffer?
										// if not keep the sample to finish it in the next chunk.
										if( samplePos < steps - 1 && byiNext < bufferSize )
										{
											currentSample = interpolate( readSampleMax, SampleCodec.read32ToShort(
													buffer[byiNext],
													buffer[byiNext+1],
													buffer[byiNext+2],
													buffer[byiNext+3],
													isBigEndian,
													isMuLawAlaw), byteAddressFractionSec );
										}
										else
										{
											lastBufExtraByPos = byteAddressFractionSec;
											lastSamples[ch] = readSampleMax;
											lastSampleBuffers[ch] = samples[currentCluster][ch];
										}
									}

								}
								else if( iniBitSize == 64 )
								{
									currentSample = readSampleMax = SampleCodec.read64ToShort( buffer[byi],
											buffer[byi+1],
											buffer[byi+2],
											buffer[byi+3],
											buffer[byi+4],
											buffer[byi+5],
											buffer[byi+6],
											buffer[byi+7],
											isBigEndian,
											isMuLawAlaw );
									if( samplePos == 0 && lastSampleBuffers[ch] != null )
									{
										final short lastSample = lastSamples[ch];

										// finish the last sample of the previous chunk with the first one of this chunk
										final short ovSa = interpolate( lastSample, currentSample, lastBufExtraByPos );

										final short[] lastBuffer = lastSampleBuffers[ch];
										lastBuffer[lastBuffer.length - 1] = ovSa;

										lastSampleBuffers[ch] = null;
									}

									// a fractional sample requested?
									if( byteAddressFractionSec > 0 )
									{
										// is the next sample accessible in this buffer?
										// if not keep the sample to finish it in the next chunk.
										if( samplePos < steps - 1 && byiNext < bufferSize )
										{
											currentSample = interpolate( readSampleMax, SampleCodec.read64ToShort(
													buffer[byiNext],
													buffer[byiNext+1],
													buffer[byiNext+2],
													buffer[byiNext+3],
													buffer[byiNext+4],
													buffer[byiNext+5],
													buffer[byiNext+6],
													buffer[byiNext+7],
													isBigEndian,
													isMuLawAlaw), byteAddressFractionSec );
										}
										else
										{
											lastBufExtraByPos = byteAddressFractionSec;
											lastSamples[ch] = readSampleMax;
											lastSampleBuffers[ch] = samples[currentCluster][ch];
										}
									}

								}
								else
								{
									// Unsupported bit depths produce silence.
									currentSample = 0;
								}

								samples[currentCluster][ch][samplePos] = currentSample;

								// the last 100 samples of the last chunk are left out of peak and sum
								if( !lastCluster || samplePos < steps - 100 )
								{
									// Tracks the peak magnitude used for the gain below.
									final short cu_AMP = (short)(currentSample >= 0 ? currentSample : -currentSample);

									if( cu_AMP > maxAmp )
									{
										maxAmp = cu_AMP;
									}

									int tmpSSum = bigestSampleSum + currentSample;
									// The bound is Integer.MAX_VALUE - 32767, so adding one more
									// short to a clamped sum cannot overflow int.
									if( tmpSSum > 2147450880 ) bigestSampleSum = 2147450880;
									else if( tmpSSum < -2147450880 ) bigestSampleSum = -2147450880;
									else bigestSampleSum = tmpSSum;
								}
							}
							catch( Exception ex )
							{
								throw new RuntimeException(
										"ERROR: Loading floatBuffer, by:"+
										byteAddressFirst+
										", nextBy:"+
										byteAddressSecond+
										", ch:"+
										ch+
										", sp:"+
										samplePos+
										", cu:"+
										currentCluster,
										ex);
							}
						}

						samplePos++;
					}

					sampleCount += steps;
					// Advances by the bytes consumed from this buffer. Carried bytes are counted
					// with the next chunk instead.
					samplePart += bufferSize - lastBufferRemaining;


					if (progressListener != null)
					{
						// Percent of source data read. onComplete is called once per whole percent
						// crossed, e.g. 3.7 to 6.2 gives 3 calls.
						final float newPosition = (totalFrames - remFrames) * 100f / totalFrames;

						final int completeStepsTaken = (int)newPosition - (int)nextPercentage;

						if( completeStepsTaken > 0 )
						{
							for (int i = 0; i < completeStepsTaken; i++)
							{
								progressListener.onComplete();
							}
						}

						nextPercentage = newPosition;
					}
				}
				catch( Exception ex )
				{
					throw new RuntimeException(
							"ERROR: Loading floatBuffer, cu:"+
							currentCluster+
							", nrOfChunks:"+
							chunkCount,
							ex);
				}
			}

			// Replaces the estimated frame count with the actual total of the chunk lengths.
			int tmpLength = 0;
			for( int i = 0; i < samples.length; i++ )
			{
				tmpLength += samples[i][0].length;
			}
			frameCount = tmpLength;

			this.samples = samples;

			// compute the gain
			if (maxAmp < 20) gain = 1.0f;
			else {
				// Scales the peak to full range, e.g. a peak of 16384 gives about 2.0. Peaks below
				// 20 keep a gain of 1.
				gain = (float)Short.MAX_VALUE / maxAmp;

				// ignore gains too close to 1
				if (gain < 1.01f) {
					gain = 1.0f;
				}
			}

			// and sample sum
			this.sampleSum = bigestSampleSum;

			if( closeStream ) inStream.close();

			this.sampleInfo = sampleInf;
			loading = false;
		}
		catch( IOException ex )
		{
			// IOExceptions are logged and not rethrown. Other exceptions propagate wrapped in
			// RuntimeException.
			Log2.error( "ERROR: Error loading sample into floatBuffer (", ex.getMessage(), ")", ex );
		}
	}

	public final void reset()
	{
		samples = null;
		loading = false;
		chunkRatio = 0;
		chunkCount = 0;
		frameCount = 0;
		chunkChannels = 0;
		channelCount = 0;
		sampleInfo = null;
		sampleSum = 0;
	}

	@Override
	public boolean equals( final Object o )
	{
		if(o == null)
		{
			return false;
		}
		if(!(o instanceof SampleLoader))
		{
			return false;
		}
		if(this == o)
		{
			return true;
		}

		final SampleLoader other = (SampleLoader)o;

		// Loaders are equal when header info and sample sum match. The sample data itself is not
		// compared.
		return (sampleInfo == null ? other.sampleInfo == null : sampleInfo.equals( other.sampleInfo )) && sampleSum == other.sampleSum;
	}
}
