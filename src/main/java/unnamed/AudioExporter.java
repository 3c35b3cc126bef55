/*
 * Streams float audio frames to a byte stream in a chosen PCM or float format and resamples them
 * on the way. A producer hands frames to submitBlock, which copies them into a recycled AudioBlock
 * from freeBlocks and queues it on filledBlocks. The ExportWriterThread started by startExport
 * loops on writeNextBlock, which encodes each queued block into outBuffer, writes it in
 * blockBytes-sized chunks and returns the block to freeBlocks. configure must run first, because
 * it sets the source channel count and rate and builds the pools, and allocateOutBuffer must run
 * before any block is encoded. Encoder state such as bufferFill, phase, lastValues and the peak
 * arrays carries over from block to block until the next prepareExport.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Audio exporter
 * 
 */
public class AudioExporter
{
    /**
     * True from the moment the writer thread enters run until it exits. startExport and stopExport
     * poll it, and encodeBlock applies silence handling only while it is set.
     */
    public boolean running = false;
    
    /**
     * Export format requested by the caller; -1 marks channels, bit depth, sample rate and post
     * mode as not yet set.
     */
    public static class ExportSettings
    {
    	public int channels = -1;
        public int bitDepth = -1;
        public int sampleRate = -1;
        public String name;
        public String description;
        public int postMode = -1;
        // free space on the capture storage in megabytes, stored before a capture starts
        public int freeSpace;
        public boolean ieeeFloat;
        public DataOutputStream stream;
        // position in the export dialog's format list, -1 until chosen
        public int formatIndex = -1;
        public String fileName;
        public String folder;
        
        public int getTotalBytes()
        {
        	// Bytes for one second of audio: 44100 Hz, 2 channels and 16 bits give 44100 * 4 =
        	// 176400.
        	return sampleRate * getFrameBytes();
        }
        
        public int getFrameBytes()
        {
    		// Bytes per frame, with each sample rounded up to whole bytes: 24-bit stereo gives 2 *
    		// ((24 + 7) / 8) = 6, and 12-bit mono gives 2.
    		return channels * ((bitDepth + 7) / 8);
        }
        
        public int getStreamSize()
        {
        	// Bytes written so far through the attached stream, or 0 when none is attached.
        	if(stream == null)	return 0;
        	
        	int res = 0;
        	
        	try
        	{
				res = stream.size();
			}
        	catch(Exception e)
        	{
			}
        	
        	return res;
        }
        
        @Override
        public String toString()
    	{
            // One-line summary for logs; the stream is shown only as present or absent.
            return (new StringBuffer())
            	.append("ch:"+channels).append(", ")
            	.append("bits:"+bitDepth).append(", ")
                .append("sr:"+sampleRate).append(", ")
                .append("ieeeFlt:"+ieeeFloat).append(", ")
                .append("post:"+postMode).append(", ")
                .append("spc:"+freeSpace).append(", ")
                .append(name).append(", ")
                .append(description).append(", ")
                .append("strm:".concat((stream != null) ? "filled" : ("-"))).toString(); 
    	}
    }
    
    /**
     * Reusable holder for one chunk of source frames, indexed [channel][frame]. length counts the
     * valid frames, and clear resets only the count, leaving the sample data in place.
     */
    public static class AudioBlock
    {
    	public AudioBlock(float[][] samples)
    	{
    		this.samples = samples;
    		length = 0;
    	}
    	
    	public void clear()
		{
			length = 0;
		}
    	
    	/**
    	 * Copies only channels 0 and 1, so both arrays need at least two rows and srcLength must
    	 * fit in every row involved.
    	 */
    	public void copyFrom(float[][] src, int srcLength)
		{
			System.arraycopy(src[0], 0, samples[0], 0, srcLength);
			System.arraycopy(src[1], 0, samples[1], 0, srcLength);
			
			this.length = srcLength;
		}
    	
    	public float[][] samples;
    	public int length;
    }
	
	/**
	 * Set by startExport and set back to null by stopExport once the writer has exited.
	 */
	public ExportWriterThread writerThread;
    /**
     * Bytes encoded into outBuffer but not yet written. It persists across encodeBlock calls so
     * one output chunk can span several source blocks, and flushPending writes whatever remains.
     */
    public int bufferFill = 0;
    /**
     * Size of each chunk written to the stream, a whole number of output frames no larger than
     * outBuffer; set by prepareExport.
     */
    public int blockBytes = 0;
    
    /**
     * Number of output channels (1 or 2). channelCount counts the channels in the submitted source
     * blocks.
     */
    public int exportChannels;
   	public int channelCount;							//source channel count
   	/**
   	 * Codes set by prepareExport: 1 is 16-bit, 2 is 8-bit, 3 is 32-bit non-float, 4 is 32-bit IEEE
   	 * float and 5 is 24-bit.
   	 */
   	public int sampleFormat;							//export sample format
   	
   	/**
   	 * Byte width of one source sample, taken from configure's encoding type; used only to size the
   	 * block pool.
   	 */
   	public int sampleBytes;
    public int encodingType;
    public int sourceRate;
    public int exportRate;  
    public int frameCount;
   	
    /**
     * Highest absolute sample per export channel since prepareExport. While these stay below
     * silenceThreshold and skipSilence is on, full chunks are dropped instead of written.
     */
    public float[] peakLevels;
	/**
	 * Highest absolute sample since the last chunk that reached silenceThreshold; updated only
	 * while running.
	 */
	public float[] silencePeaks;
	/**
	 * Last frame of the previous block for each source channel, so resampling can interpolate
	 * across the block boundary. prepareExport sets every entry to zero.
	 */
	public float[] lastValues;
	
	public float silenceThreshold = 0.001f;
	public boolean skipSilence = true;
	
	/**
	 * Number of consecutive written chunks whose silencePeaks stayed under the threshold; it
	 * resets when a louder chunk is written.
	 */
	public int silentBlockCount = 0;
	
	/**
	 * Set by prepareExport only when every setting was accepted; startExport refuses to start
	 * otherwise.
	 */
	private boolean exportReady = false;
   	
	/**
	 * Source frames advanced per output frame, sourceRate / exportRate: 48000 to 44100 gives about
	 * 1.088, and 22050 to 44100 gives 0.5.
	 */
	public double stepRatio = 1.0;
	/**
	 * Fractional position carried into the next encodeBlock call, measured from the previous
	 * block's last frame.
	 */
	public double phase;
	
 	/**
 	 * Staging buffer for encoded bytes, created by allocateOutBuffer with 4096 bytes.
 	 */
 	public byte[] outBuffer;
 	/**
 	 * Pool of empty blocks. submitBlock takes blocks from it, and writeNextBlock and
 	 * recycleFilledBlocks return blocks to it.
 	 */
 	public ObjectRingDeque freeBlocks;
 	public ObjectRingDeque filledBlocks;
	
	/**
	 * Linear blend: t = 0 gives a and t = 1 gives b; with a = 0, b = 4 and t = 0.25 the result is
	 * 1.
	 */
	public static float interpolate(float a, float b, double t) 
	{
		return (float)(((1 - t) * a) + (t * b));
	}
	
	/**
	 * total / 3 truncates, so total 10 gives true only for a count above 3.
	 */
	public static final boolean exceedsThird(int total, int count)
    {
    	boolean res = (count > (total / 3));
    	return res;
    }
	
	public static final boolean exceedsFifteen(int sampleCount)
	{
		boolean res = (sampleCount > 15);
		return res;
	}
	
	/**
	 * Returns every queued block to the free pool without writing it, so audio left over from an
	 * earlier export is discarded.
	 */
	public void recycleFilledBlocks() 
	{
    	while (!filledBlocks.isEmpty()) 
    	{
			AudioBlock node = (AudioBlock)filledBlocks.removeFirst();
			node.clear();
			freeBlocks.addLast(node);
    	}
    }
	
	/**
	 * Encodes at most one queued block and reports whether one was found; the writer thread sleeps
	 * briefly when it gets false.
	 */
	public boolean writeNextBlock(DataOutputStream outStream) 
	{
    	boolean res = false;
    	
    	if(!filledBlocks.isEmpty()) 
    	{
    		res = true;
			
    		try
    		{
				AudioBlock node = (AudioBlock)filledBlocks.removeFirst();
				encodeBlock(outStream, node.samples, node.length);
		
				node.clear();
				freeBlocks.addLast(node);
			}
    		catch(NoSuchElementException e)
    		{
    			res = false;
			}     		
			catch(IOException e)
			{
				// This runs on the writer thread, and stopExport waits for the writer to clear
				// running, so a direct call would wait on itself; stopAsync runs stopExport on
				// another thread instead.
				stopAsync();
			}
    	} 
    	
    	return res;
    }
	
	/**
	 * Resamples one block by linear interpolation and encodes it into outBuffer, writing a chunk
	 * to outStream each time blockBytes bytes are staged. Positions start at phase - 1, where -1
	 * is the previous block's last frame, and negative positions blend lastValues with frame 0.
	 * Example with length 4 and step 0.5, starting from phase 0: positions -1, -0.5, 0 up to 3 are
	 * emitted, 3.5 passes the last index, and phase becomes 0.5, so the next block starts at -0.5.
	 */
	public void encodeBlock(DataOutputStream outStream, float[][] samples, int length) throws IOException
	{		
		if (length <= 0) return;
		
		// Fields are copied into locals for the loop; phase is written back only at the end.
		int localFormat = sampleFormat;
		int localChannels = channelCount;
		
		double localStep = stepRatio;
		double localPhase = phase;
		double samplePos = -1 + localPhase;
		
		byte[] byteBuffer = outBuffer;
		int blockLimit = blockBytes;

		// Mono export averages source channels 0 and 1; any other export count interleaves every
		// source channel frame by frame.
		if (exportChannels == 1) 
		{
			while (true) 
			{
				if (samplePos >= 0)	localPhase = samplePos - (int)samplePos;
				
				float sampleL;
				float sampleR;
				
				if (samplePos < 0)
				{
					// position lies between the previous block's last values and this block's first ones
					sampleL = interpolate(lastValues[0], samples[0][0], localPhase);
					sampleR = interpolate(lastValues[1], samples[1][0], localPhase);
					
					// Before frame 0, the blend weight grows by the step while it stays below 1.
					// From position 0 onward, the weight is the fractional part of the position.
					double nextPhase = localPhase + localStep;
					if (nextPhase < 1.0)	localPhase = nextPhase;
				}
				else
				{
					int lastIndex = length - 1;
					
					if (samplePos > lastIndex)
					{
						// keep the last values for interpolating into the next block
						lastValues[0] = samples[0][lastIndex];
						lastValues[1] = samples[1][lastIndex];
						break;
					}
					
					int index = (int)samplePos;
					
					// A whole-number position reads its frame directly. This also avoids reading
					// index + 1 when the position sits exactly on the last frame.
					if (localPhase == 0.0)
					{
						sampleL = samples[0][index];
						sampleR = samples[1][index];
					}
					else
					{
						sampleL = interpolate(samples[0][index], samples[0][index + 1], localPhase);
						sampleR = interpolate(samples[1][index], samples[1][index + 1], localPhase);
					}
				}

				float monoSample = 0.5f * (sampleL + sampleR);
				float peak = 0;
				float peakAlt = 0;
				
				if(monoSample < 0)	peak = -(monoSample);
				else				peak = (monoSample);
				
				// peakLevels never decreases during an export, so one loud sample ends the
				// skipping of leading silence for good.
				if(peak > peakLevels[0])	peakLevels[0] = peak;
				
				if(running)
				{
					if(monoSample < 0)	peakAlt = -(monoSample);
					else				peakAlt = (monoSample);
					
					if(peakAlt > silencePeaks[0])	silencePeaks[0] = (peakAlt);
				}
				
				switch (localFormat) 
				{
					case 1:
						bufferFill = SampleCodec.write16(monoSample, byteBuffer, bufferFill);
						break;
					case 4:
					case 3:
						bufferFill = SampleCodec.write32Float(monoSample, localFormat == 4, byteBuffer, bufferFill);
						break;
					case 2:
						bufferFill = SampleCodec.write8(monoSample, byteBuffer, bufferFill);
						break;
					case 5:
						bufferFill = SampleCodec.write24(monoSample, byteBuffer, bufferFill);
						break;
				}
				
				// The chunk is full. While running, chunks are dropped until some sample has
				// reached the threshold, if skipSilence is set. Later chunks are always written,
				// and each one either counts as silent or resets the count.
				if (bufferFill >= blockLimit) 
				{				
					if(running)
					{
						// Nothing has reached the threshold since the export began, so this chunk
						// is discarded.
						if(skipSilence && peakLevels[0] < silenceThreshold)	{}
						else
						{
							if(silencePeaks[0] < silenceThreshold)
							{
								silentBlockCount++;
							}
							else
							{
								silencePeaks[0] = 0;
								silentBlockCount = 0;
							}
							
							outStream.write(byteBuffer, 0, blockLimit); 
						}
					}
					else
					{
						outStream.write(byteBuffer, 0, blockLimit);
					}
					
					// Reset after every full chunk, whether it was written or dropped.
					bufferFill = 0;
				}
				
				samplePos += localStep;
			}
		} 
		else 
		{
			while (true) 
			{
				// Here the blend weight before frame 0 is the position plus 1; for example, -0.25
				// gives 0.75.
				if (samplePos >= 0)	localPhase = samplePos - (int)samplePos;
				else				localPhase = samplePos + 1;
				
				for (int channel = 0; channel < localChannels; channel++)
				{
			    	float sample;
			    	
			    	if (samplePos < 0)
			    	{
			    		sample = interpolate(lastValues[channel], samples[channel][0], localPhase);
			    	}
			    	else
			    	{
			    		int lastIndex = length - 1;
			    		
			    		// Past the last frame, each channel only saves its last value and nothing
			    		// is encoded; the check after the loop then ends the block.
			    		if (samplePos > lastIndex)
			    		{
			    			lastValues[channel] = samples[channel][lastIndex];
			    			continue;
			    		}
			    		
			    		if (localPhase == 0.0)
			    		{
			    			sample = samples[channel][(int)samplePos];
			    		}
			    		else
			    		{
			    			int index = (int)samplePos;
			    			sample = interpolate(samples[channel][index], samples[channel][index + 1], localPhase);
			    		}
			    	}
			    	
			    	float peak = 0;
			    	float peakAlt = 0;
			    	
			    	if(sample < 0)	peak = -(sample);
					else			peak = (sample);
			    	
			    	if(peak > peakLevels[channel])	peakLevels[channel] = peak;
			    	
			    	if(running)
					{
			    		if(sample < 0)	peakAlt = -(sample);
			    		else			peakAlt = (sample);
			    	    	
			    		if(peakAlt > silencePeaks[channel])	silencePeaks[channel] = (peakAlt);
					}
			
					switch (localFormat) 
					{
						case 1:
							bufferFill = SampleCodec.write16(sample, byteBuffer, bufferFill);
							break;
						case 4:
						case 3:
							bufferFill = SampleCodec.write32Float(sample, localFormat == 4, byteBuffer, bufferFill);						
							break;
						case 2:
							bufferFill = SampleCodec.write8(sample, byteBuffer, bufferFill);
							break;
						case 5:
							bufferFill = SampleCodec.write24(sample, byteBuffer, bufferFill);
							break;
					}
					
					if (bufferFill >= blockLimit)
					{
						if(running)
						{
							// Stereo silence tests look at channels 0 and 1 together: a chunk is
							// dropped or counted as silent only if both channels are quiet.
							if(skipSilence && peakLevels[0] < silenceThreshold && peakLevels[1] < silenceThreshold)	{}				
							else
							{
								if(silencePeaks[0] < silenceThreshold && silencePeaks[1] < silenceThreshold)
								{
									silentBlockCount++;
								}
								else
								{
									silencePeaks[1] = 0;
									silencePeaks[0] = 0;
									
									silentBlockCount = 0;
								}
								
								outStream.write(byteBuffer, 0, blockLimit);
							}
						}
						else
						{
							outStream.write(byteBuffer, 0, blockLimit);
						}
						
						bufferFill = 0;
					}
				}
				
				if (samplePos > length - 1)	break;
				
				samplePos += localStep;
			}
		}
		
		// The overshoot beyond the last frame becomes the next block's starting offset; for
		// example, position 3.5 with length 4 leaves 0.5.
		phase = samplePos - (length - 1);
	}
	
	/**
	 * Writes the staged bytes that fall short of a full chunk. Nothing in the writer loop calls
	 * it.
	 */
	public void flushPending(DataOutputStream outStream) throws IOException 
	{
    	if (bufferFill > 0) 
    	{
			outStream.write(outBuffer, 0, bufferFill);			
			bufferFill = 0;
    	}
	}
	
	/**
	 * Bytes in the trailing run of quiet chunks; for example, 3 chunks of 4092 bytes give 12276.
	 */
	public int getSilentByteCount()
	{
		return silentBlockCount * blockBytes;
	}
	
	/**
	 * Records the source format and rebuilds the block pools. An encoding type other than 1 (2
	 * bytes) or 2 (1 byte) is reported and leaves the rates, frame count and pools unchanged,
	 * although channelCount has already been updated.
	 */
	public void configure(int channels, int encodingType, int sourceRate, int frameCount)
	{
		this.channelCount = channels;
		
		if(encodingType == 1)            sampleBytes = 2;
		else if (encodingType == 2)      sampleBytes = 1;
		else { ErrorReporter.report("Unsupported Encoding Type"); return; }
		
		this.encodingType = encodingType;			
		this.sourceRate = sourceRate;
		this.frameCount = frameCount;
		
		allocateBlocks();
	}
	
	/**
	 * Validates the settings and derives the per-export state. Any rejection is reported and
	 * returns with exportReady false, and fields assigned before the failing check keep their new
	 * values.
	 */
	public void prepareExport(ExportSettings exportSetup)
	{
		exportReady = false;
		bufferFill = 0;
		
		//setup export channels
		if (exportSetup.channels == 1 || exportSetup.channels == 2)	this.exportChannels = exportSetup.channels;						
		else															{ ErrorReporter.report("ERROR: Unsupported export channels!"); return; }
		
		// Float output is accepted only at 32 bits.
		if(exportSetup.ieeeFloat)
		{
			if(exportSetup.bitDepth != 32)
			{
				ErrorReporter.report("ERROR: IEEE_FLOAT is only supported for 32bit export"); return;
			}
		}
		
		//get export parameters and calculate block values
		int encoding = exportSetup.bitDepth;
		int sampleSize;
		
		//map the bit depth to the sample format and its byte size
		if (encoding == 16) 												{ sampleFormat = 1; sampleSize = 2; }				
		else if (encoding == 32 && exportSetup.ieeeFloat)					{ sampleFormat = 4; sampleSize = 4; }
		else if (encoding == 32 && !exportSetup.ieeeFloat)					{ sampleFormat = 3; sampleSize = 4; }
		else if (encoding == 8)												{ sampleFormat = 2; sampleSize = 1; }
		else if (encoding == 24)											{ sampleFormat = 5; sampleSize = 3; }
		else																{ ErrorReporter.report("ERROR: Unsupported export encoding!"); return; }
		
		// Largest multiple of the frame size not above 4096, so chunks hold whole frames: 24-bit
		// stereo has 6-byte frames, 4096 % 6 = 4, giving 4092.
		blockBytes = 4096 - (4096 % (sampleSize * exportChannels));			
		exportRate = exportSetup.sampleRate;
		
		// Uses sourceRate from configure, so configure has to run before this.
		stepRatio = sourceRate / (double)exportRate;						
		phase = 0.0;
		
		// Sized by the source channel count, matching how encodeBlock indexes it.
		lastValues = new float[channelCount];
		
		for(int ch=0; ch<channelCount; ch++)	lastValues[ch] = 0.0f;
		
		peakLevels = new float[exportSetup.channels];
		silencePeaks = new float[exportSetup.channels];
		
		for(int ch=0; ch<exportSetup.channels; ch++)	{ peakLevels[ch] = 0.0f; silencePeaks[ch] = 0.0f; }
		exportReady = true;
		
		silentBlockCount = 0;
	}
	
	/**
	 * The pool holds the number of blocks that make up about 4096 source bytes, rounded to the
	 * nearest whole number, times 8. For example, 2 channels of 2 bytes with 256 frames give 1024
	 * / 256 = 4, so 32 blocks. A frameCount above twice 4096 / channelCount / sampleBytes rounds
	 * to zero blocks.
	 */
	public void allocateBlocks()
	{
		int numNodes = (int)(((float)(4096 / channelCount / sampleBytes))/frameCount + .5f);
		numNodes = numNodes * 8;
		
		ObjectRingDeque localFreeBlocks = new ObjectRingDeque(numNodes);
		ObjectRingDeque localFilledBlocks = new ObjectRingDeque(numNodes);
		
		for(int n=0; n<numNodes; n++)
        {        	
        	float[][] sampleBuffer = new float[channelCount][frameCount];
        	localFreeBlocks.addLast(new AudioBlock(sampleBuffer));
        }
		
		// Both fields are replaced only after the new pool is filled; blocks in the old pools are
		// discarded.
		freeBlocks = localFreeBlocks;
		filledBlocks = localFilledBlocks;
	}
	
	public void allocateOutBuffer()
	{
		outBuffer = new byte[4096];
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Copies the frames into a free block and queues it for the writer. When no block is free, the
	 * frames are dropped without notice.
	 */
	public void submitBlock(float[][] sampleBuffer, int sampleCount)
	{    	
    	if(!freeBlocks.isEmpty()) 
    	{
    		try
    		{
    			AudioBlock node = (AudioBlock)freeBlocks.removeFirst();					
    			node.copyFrom(sampleBuffer, sampleCount);    				
    			filledBlocks.addLast(node);
    		}    		
    		catch(NoSuchElementException e)
    		{
			}    		
   		}    	
	}
	
	public synchronized void startExport(ExportSettings exportSetup)
	{
		prepareExport(exportSetup);
		// Without a valid setup no writer starts; callers report the error.
		if (!exportReady)	throw new IllegalArgumentException("Unsupported export settings");
		// Stale blocks are cleared only after the settings are accepted; a rejected start leaves
		// the queue as it was.
		recycleFilledBlocks();
		
		writerThread = new ExportWriterThread(exportSetup.stream);
		writerThread.setPriority(1); //lowest
		writerThread.start();
		
		// Blocks the caller, polling every 100 ms, until the new writer thread has set running.
		while (!running)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e) {}			
		}
	}
	
	/**
	 * Waits 100 ms, asks the writer to stop, then polls every 100 ms until the writer has exited.
	 * Blocks still queued stay in filledBlocks, and outBuffer is not flushed here.
	 */
	public synchronized void stopExport()
	{
		ThreadUtils.sleepQuietly(100);			
		
		if(writerThread != null)
		{
			writerThread.requestStop();
			
			boolean localRunning = running;
			
			while (localRunning)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e) {}
				
				localRunning = running;
			}
			
			writerThread = null;
		}
	}
	
	public void stopAsync()
	{
		//Stopping waits for the writer thread, so it runs on a separate thread
		//to keep the caller from blocking.
		
		ThreadUtils.startThreadWithPriority(7, new Runnable()
		{
			@Override
			public void run()
			{
				AudioExporter.this.stopExport();
			}	
		});
	}
	
	/**
	 * The thread's own running flag is the stop request, which requestStop clears; the outer
	 * running flag reports whether the loop is alive. Each pass encodes one queued block, or
	 * sleeps 2 ms when none is queued. An interrupt also ends the loop and clears the outer flag.
	 */
	public class ExportWriterThread extends Thread
	{
    	public DataOutputStream outStream;
        public boolean running = false;
        
        public ExportWriterThread(final DataOutputStream outStreamA)
        {
        	super();
            this.outStream = outStreamA;
        }
        
        public void requestStop()
        {
        	running = false;
        }
        
        @Override
		public void run() 
        {
			AudioExporter.this.running = true;
			running = true;
           
			try
			{
				while (running)
				{
					if(!writeNextBlock(outStream))
					{
						Thread.sleep(2);
					}
				}
                
				outStream = null;
	        }
	        catch(InterruptedException e) {}
        
	        AudioExporter.this.running = false;
		}
    }
}
