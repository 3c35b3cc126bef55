/*
 * Static editing operations on audio clips held as SampleBuffer. Each method reads the source clip
 * through a WavetableReader, one frame and channel at a time, and writes into a new buffer; the
 * source itself is only read. Some methods start from a full copy and change a frame range inside
 * it (fade, invert, normalize, reverse). Others size a fresh buffer from a copied format (copy,
 * cut, insert, mix, stretch, crossfade). Every method takes an optional ValueListener and calls
 * onComplete once for each whole percent that a running frame counter crosses. The shown calls
 * pass true to interpolateValue only where the read position can be fractional.
 */
package unnamed;

/**
 * The class is declared abstract and holds only static methods, so callers use it without an
 * instance.
 */
public abstract class SampleEffects
{
	/**
	 * Replaces the inclusive range firstFrame..lastFrame of a copy with a straight line per
	 * channel. The line starts at the original sample at firstFrame and heads toward the original
	 * sample at lastFrame. Frames outside the range are kept from the copy.
	 */
	public static SampleBuffer interpolateRange( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		// Ranges are inclusive at both ends, so firstFrame 10 and lastFrame 19 give 10 frames.
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		// calculate the starting and ending sample points
		int numChannels = info.channels;
		// Dividing by lengthFrames-1 makes the last frame report exactly 100 percent. For a
		// one-frame range this is 0, so 0/0 gives NaN, which casts to 0, and no callback fires.
		float maxProgress = lengthFrames-1;
		float[] startValues = new float[numChannels];
		float[] endValues = new float[numChannels];
		for( int c = 0; c < numChannels; c++ )
		{
			// Both endpoints are read from the untouched source before any writes, per channel.
			startValues[c] = inputReader.interpolateValue( firstFrame, c, false );
			endValues[c] = inputReader.interpolateValue( lastFrame, c, false );
		}

		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				// y = y1 + ((y2-y1)/(x2-x1)) * (x-x1)
				float value = startValues[c] + (endValues[c] - startValues[c]) * i / lengthFrames; // since x1=0, (x-x1) === x
				outputReader.setValue( frameNumber, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				// The number of callbacks for this frame is the gap between the floored
				// percentages. With 250 frames (maxProgress 249), i=3 gives 1.2 after 0.8, so one
				// call. With 5 frames (maxProgress 4), i=1 jumps to 25, so 25 calls fire at once.
				// Across the whole loop the calls add up to 100.
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}
	
	/**
	 * Rescales a count from one rate to another, rounding to nearest for non-negative results. For
	 * example, 1000 frames from 48000 to 44100 gives 918.75 + 0.5, truncated to 919. The product
	 * is taken in double before the division, so number*targetScale cannot overflow int.
	 */
	public static int roundScaled( int number, int sourceScale, int targetScale )
	{
		return (int)((float)((double)number * targetScale / sourceScale) + 0.5);
	}

	/**
	 * Rounds dividend/divisor to nearest for non-negative results: 1000 / 1.5 = 666.67, plus 0.5,
	 * truncated to 667. The float 0.5f is widened, so the sum is done in double.
	 */
	public static int roundQuotient( int dividend, double divisor )
	{
		return (int)(0.5f + dividend / divisor);
	}

	/**
	 * Returns a new clip holding only the inclusive range, with frame firstFrame moved to output
	 * frame 0.
	 */
	public static SampleBuffer copyRange( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		// The format is copied from the source, so channels and sample rate match, and its frame
		// count is then cut to the range length before the buffer is allocated.
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( lengthFrames );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( y );

		// copy the region
		int numChannels = x.channels;
		float maxProgress = lengthFrames-1; // progess handler...
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				// The read index is offset by firstFrame while the write index i starts at 0.
				float value = inputReader.interpolateValue( frameNumber, c, false );
				outputReader.setValue( i, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return y;
	}
	
	/**
	 * Returns a new clip with the inclusive range removed and the frames after it moved up to
	 * close the gap.
	 */
	public static SampleBuffer cutRange( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lastFrameExclusive = lastFrame + 1;
		int originalLengthFrames = originalData.totalFrames;
		// Example: 100 frames with 10..19 cut leave 90. Frames 0..9 keep their place and frames
		// 20..99 land at 10..89.
		int lengthFrames = originalLengthFrames - (lastFrameExclusive - firstFrame);
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( lengthFrames );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( y );

		// copy everything outside the region
		int numChannels = x.channels;
		// i is the source frame, j the output frame and k the progress counter. Here j and k
		// advance together across both loops.
		int i = 0, j = 0, k = 0;
		float maxProgress = lengthFrames-1; // progess handler...
		float progress, lastProgress = 0;

		for( ; i < firstFrame; i++, j++, k++ )
		{
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		// The second loop resumes the source after the removed range, while j continues from
		// firstFrame.
		for( i= lastFrameExclusive; i < originalLengthFrames; i++, j++, k++ )
		{
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return y;
	}
	
	/**
	 * Scales a copy's inclusive range by a gain that rises linearly from 0 at firstFrame to 1 at
	 * lastFrame.
	 */
	public static SampleBuffer fadeIn( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				// Example: lengthFrames 5 gives ratios 0, 0.25, 0.5, 0.75 and 1.
				float ratio = i / (float)(lengthFrames-1);
				float value = inputReader.interpolateValue( frameNumber, c, false );
				outputReader.setValue( frameNumber, c, ratio*value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}

	/**
	 * Same as fadeIn with the ramp reversed, so the gain falls linearly from 1 at firstFrame to 0
	 * at lastFrame.
	 */
	public static SampleBuffer fadeOut( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				// Example: lengthFrames 5 gives ratios 1, 0.75, 0.5, 0.25 and 0.
				float ratio = (lengthFrames-1 - i) / (float)(lengthFrames-1);
				float value = inputReader.interpolateValue( frameNumber, c, false );
				outputReader.setValue( frameNumber, c, ratio*value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}
	
	/**
	 * Inserts toInsert at insertOffset, moving the following original frames later. The inserted
	 * clip is first resampled to the main clip's rate and its channels adapted to the main layout.
	 * The output length is the main length plus the resampled length.
	 */
	public static SampleBuffer insertResampled( SampleBuffer originalData, SampleBuffer toInsert, int insertOffset,
		ValueListener onEachFrame )
	{
		int mainLengthFrames1 = originalData.totalFrames;
		int mainSampleRate = originalData.sampleInfo.sampleRate;
		int length2 = toInsert.totalFrames;
		// Example: 22050 frames at 22050 Hz inserted into a 44100 Hz clip become 44100 frames, so
		// sourceStepSize is 0.5.
		int length2Resampled = roundScaled( length2, toInsert.sampleInfo.sampleRate, mainSampleRate );
		double sourceStepSize = length2 / (double)length2Resampled;
		int resampledLength = mainLengthFrames1 + length2Resampled;
		
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( resampledLength );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader mainReader = new WavetableReader( originalData );
		WavetableReader secondReader = new WavetableReader( toInsert );
		WavetableReader outputReader = new WavetableReader( y );

		// copy the data before the insert point
		int numChannelsMain = x.channels;
		int numChannelsSecond = toInsert.sampleInfo.channels;
		int i = 0, j = 0, k = 0;
		float maxProgress = resampledLength-1; // progess handler...
		float progress, lastProgress = 0;

		// Copies the main frames before the insert point unchanged, with output index equal to
		// source index.
		for( ; i < insertOffset; i++, j++, k++ )
		{
			for( int c = 0; c < numChannelsMain; c++ )
			{
				float value = mainReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		// i restarts at 0 to count resampled frames, while j and k carry on from insertOffset.
		// That is why j and k are advanced by hand at the loop end.
		for( i = 0; i < length2Resampled; i++ )
		{
			// With step 0.5 the reads fall at 0, 0.5, 1.0 and so on, so each source frame feeds
			// two output frames through interpolation.
			float readPosition = (float)(i * sourceStepSize);

			// Stereo into stereo copies both channels, and mono into stereo writes channel 0 to
			// both sides. Stereo into mono averages the two channels. Any other pairing copies
			// channel 0 only.
			if( numChannelsMain == 2 && numChannelsSecond == 2 )
			{
				outputReader.setValue( j, 0, secondReader.interpolateValue( readPosition, 0, true ) );
				outputReader.setValue( j, 1, secondReader.interpolateValue( readPosition, 1, true ) );
			}
			else if( numChannelsMain == 2 && numChannelsSecond == 1 )
			{
				outputReader.setValue( j, 0, secondReader.interpolateValue( readPosition, 0, true ) );
				outputReader.setValue( j, 1, secondReader.interpolateValue( readPosition, 0, true ) );
			}
			else if( numChannelsMain == 1 && numChannelsSecond == 2 )
			{
				float value = 0.5f * (secondReader.interpolateValue( readPosition, 0, true )
					+ secondReader.interpolateValue( readPosition, 1, true ));
				outputReader.setValue( j, 0, value );
			}
			else
			{
				outputReader.setValue( j, 0, secondReader.interpolateValue( readPosition, 0, true ) );
			}

			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			
			j++;
			k++;
		}
		
		// The rest of the main clip follows the inserted frames. Source frame insertOffset lands
		// at insertOffset + length2Resampled.
		for( i = insertOffset; i < mainLengthFrames1; i++, j++, k++ )
		{
			for( int c = 0; c < numChannelsMain; c++ )
			{
				float value = mainReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return y;
	}

	/**
	 * Negates every sample of the inclusive range in a copy.
	 */
	public static SampleBuffer invertPolarity( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				outputReader.setValue( frameNumber, c, -value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}
	
	/**
	 * Multiplies the range by ratio in a copy and hard-clips to [-1, 1].
	 */
	public static SampleBuffer amplifyClip( SampleBuffer originalData, int firstFrame, int lastFrame, float ratio,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				// Example: ratio 2 turns 0.7 into 1.4, which is clipped to 1.0. Samples 0.3 and
				// below in magnitude stay unclipped.
				value *= ratio;
				if( value < -1.0f )
					value = -1.0f;
				else if( value > 1.0f )
					value = 1.0f;
				outputReader.setValue( frameNumber, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}

	/**
	 * Sums two samples with saturation. When compressAllValues is true the work goes to
	 * SoftClip.saturatedMix. Otherwise the sum passes through the cubic 1.1x - 0.2x³, held at
	 * ±0.984375 beyond ±1.25. mixOverlay passes its dontCompressOverlap flag as compressAllValues.
	 */
	public static float softClipSum( float x1, float x2, boolean compressAllValues )
	{
		if( compressAllValues )
			return SoftClip.saturatedMix( x1, x2 );
		float x3 = x1 + x2;
		// 0.984375 is the cubic's own value at 1.25 (1.375 - 0.390625), so the clamp joins the
		// curve with no jump.
		if( x3 <= -1.25f )
			return -0.984375f;
		if( x3 >= 1.25f )
			return 0.984375f;
		// Example: 0.5 + 0.3 = 0.8 gives 0.88 - 0.1024 = 0.7776. Near zero the curve has a slight
		// gain of 1.1.
		return 1.1f*x3 - 0.2f*x3*x3*x3;
	}

	/**
	 * Mixes toMix into the main clip from mixOffset after resampling it to the main rate.
	 * Overlapping frames are summed through softClipSum and then clipped. The output is long
	 * enough for both clips: the longer of the main length and mixOffset plus the resampled
	 * length.
	 */
	public static SampleBuffer mixOverlay( SampleBuffer originalData, SampleBuffer toMix, int mixOffset,
		boolean dontCompressOverlap, ValueListener onEachFrame )
	{
		// When compression is on, every frame of both clips, overlapping or not, is scaled by the
		// -3 dB gain from MathUtils. With dontCompressOverlap the gain is 1.
		float overlapGain = dontCompressOverlap ? 1 : MathUtils.decibelsToGain( -3 );
		int mainLengthFrames1 = originalData.totalFrames;
		int mainSampleRate = originalData.sampleInfo.sampleRate;
		int length2 = toMix.totalFrames;
		int length2Resampled = roundScaled( length2, toMix.sampleInfo.sampleRate, mainSampleRate );
		double sourceStepSize = length2 / (double)length2Resampled;
		int mixEndFrames = mixOffset + length2Resampled;
		// Example: main 1000 frames with 300 resampled frames mixed at 800 gives 1100 frames, and
		// the last 100 hold only the second clip.
		int resampledLength = mixEndFrames > mainLengthFrames1 ? mixEndFrames : mainLengthFrames1;
		
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( resampledLength );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader mainReader = new WavetableReader( originalData );
		WavetableReader secondReader = new WavetableReader( toMix );
		WavetableReader outputReader = new WavetableReader( y );

		// copy the data before the mix point
		int numChannelsMain = x.channels;
		int numChannelsSecond = toMix.sampleInfo.channels;
		int i = 0, j = 0, k = 0;
		float maxProgress = mainLengthFrames1 + length2Resampled - 1; // progess handler...
		float progress, lastProgress = 0;

		// Main frames before the mix point are copied with only the overlap gain applied.
		for( ; i < mixOffset; i++, j++, k++ )
		{
			for( int c = 0; c < numChannelsMain; c++ )
			{
				float value = overlapGain * mainReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}

		// frameNumber is the output and main-clip position for resampled frame i.
		for( i = 0; i < length2Resampled; i++ )
		{
			int frameNumber = i + mixOffset;
			float readPosition = (float)(i * sourceStepSize);

			if( numChannelsMain == 2 && numChannelsSecond == 2 )
			{
				float v1a, v1b, v2a, v2b;
				// Only frames still inside the main clip get a sum. Past its end, the second clip
				// is written alone.
				if( frameNumber < mainLengthFrames1 )
				{
					v1a = overlapGain * mainReader.interpolateValue( frameNumber, 0, false );
					v1b = overlapGain * mainReader.interpolateValue( frameNumber, 1, false );
					v2a = overlapGain * secondReader.interpolateValue( readPosition, 0, true );
					v2b = overlapGain * secondReader.interpolateValue( readPosition, 1, true );
					// The result is clipped to [-1, 1] after softClipSum, whichever branch
					// softClipSum took.
					float vc = softClipSum( v1a, v2a, dontCompressOverlap );
					if( vc < -1.0f )
						vc = -1.0f;
					else if( vc > 1.0f )
						vc = 1.0f;
					float vd = softClipSum( v1b, v2b, dontCompressOverlap );
					if( vd < -1.0f )
						vd = -1.0f;
					outputReader.setValue( j, 0, vc );
					outputReader.setValue( j, 1, vd );
				}
				else
				{
					// Past the end of the main clip the second clip is written with gain alone and
					// no saturation.
					v1a = secondReader.interpolateValue( readPosition, 0, true ) * overlapGain;
					v1b = secondReader.interpolateValue( readPosition, 1, true ) * overlapGain;
					outputReader.setValue( j, 0, v1a );
					outputReader.setValue( j, 1, v1b );
				}
			}
			else if( numChannelsMain == 2 && numChannelsSecond == 1 )
			{
				float v1a, v1b, v2a;
				if( frameNumber < mainLengthFrames1 )
				{
					v1a = overlapGain * mainReader.interpolateValue( frameNumber, 0, false );
					v1b = overlapGain * mainReader.interpolateValue( frameNumber, 1, false );
					v2a = overlapGain * secondReader.interpolateValue( readPosition, 0, true );
					float vc = softClipSum( v1a, v2a, dontCompressOverlap );
					if( vc < -1.0f )
						vc = -1.0f;
					else if( vc > 1.0f )
						vc = 1.0f;
					// A mono second clip is mixed into both left and right using the same sample
					// v2a.
					float vd = softClipSum( v1b, v2a, dontCompressOverlap );
					if( vd < -1.0f )
						vd = -1.0f;
					outputReader.setValue( j, 0, vc );
					outputReader.setValue( j, 1, vd );
				}
				else
				{
					v1a = overlapGain * secondReader.interpolateValue( readPosition, 0, true );
					outputReader.setValue( j, 0, v1a );
					outputReader.setValue( j, 1, v1a );
				}
			}
			else if( numChannelsMain == 1 && numChannelsSecond == 2 )
			{
				if( frameNumber < mainLengthFrames1 )
				{
					float v1a = overlapGain * mainReader.interpolateValue( frameNumber, 0, false );
					float v2a = overlapGain * secondReader.interpolateValue( readPosition, 0, true );
					// The stereo second clip is averaged down to mono before it is mixed into the
					// single main channel.
					v2a += overlapGain * secondReader.interpolateValue( readPosition, 1, true );
					v2a *= 0.5f;
					float vc = softClipSum( v1a, v2a, dontCompressOverlap );
					if( vc < -1.0f )
						vc = -1.0f;
					else if( vc > 1.0f )
						vc = 1.0f;
					outputReader.setValue( j, 0, vc );
				}
				else
				{
					float v1a = secondReader.interpolateValue( readPosition, 0, true ) * overlapGain
						+ secondReader.interpolateValue( readPosition, 1, true ) * overlapGain;
					outputReader.setValue( j, 0, 0.5f * v1a );
				}
			}
			else
			{
				if( frameNumber < mainLengthFrames1 )
				{
					float v1a = overlapGain * mainReader.interpolateValue( frameNumber, 0, false );
					float v2a = overlapGain * secondReader.interpolateValue( readPosition, 0, true );
					float vc = softClipSum( v1a, v2a, dontCompressOverlap );
					if( vc < -1.0f )
						vc = -1.0f;
					else if( vc > 1.0f )
						vc = 1.0f;
					outputReader.setValue( j, 0, vc );
				}
				else
					outputReader.setValue( j, 0, overlapGain * secondReader.interpolateValue( readPosition, 0, true ) );
			}

			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			
			j++;
			k++;
		}
		
		// Main frames after the mixed clip ends are copied with gain. Here j equals i, so
		// positions line up. The loop does not run when the second clip reaches past the main
		// clip's end.
		for( i = mixOffset + length2Resampled; i < mainLengthFrames1; i++, j++, k++ )
		{
			for( int c = 0; c < numChannelsMain; c++ )
			{
				float value = overlapGain * mainReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return y;
	}
	
	/**Like {@link SampleEffects#copyRange(SampleBuffer, int, int, ValueListener)}, but instead of extracting
	 * a segment of data, this returns a clone of the current clip with a segment silenced.
	 */
	public static SampleBuffer silenceRange( SampleBuffer originalData, int firstFrame, int lastFrame, ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		// Only the range is written with zeros. Every other frame keeps the value copied from the
		// source.
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				// All channels of the frame are zeroed. Progress uses the same per-percent scheme
				// as the other range edits.
				outputReader.setValue( frameNumber, c, 0.0f );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}

	/**Noise gate: frames are silenced unless the signal reaches the threshold, with short
	 *linear attack and release ramps around the frames that do.
	 */
	public static SampleBuffer limitDynamics( SampleBuffer originalData, int firstFrame, int lastFrame,
		float threshold, ValueListener onEachFrame )
	{
		int length = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 inputInfo = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );

		int totalFrames = originalData.totalFrames;
		int numChannels = inputInfo.channels;
		int sampleRate = originalData.sampleInfo.sampleRate;
		ResampledAudioSource engine = ServiceHolder.engine;
		// The block size is the engine's buffer length scaled from the engine's input rate to the
		// clip's rate. Example: 512 frames at 48000 with a 44100 clip gives 22579200/48000,
		// truncated to 470.
		int processSize = engine.getBufferFrames() * sampleRate / engine.getSampleRateIn();
		// There are always two rows so the envelope follower gets a stereo pair. For a mono clip
		// the right row is filled with zeros.
		float[][] buffers = new float[2][processSize];
		float[] leftBuffer = buffers[0];
		float[] rightBuffer = buffers[1];
		EnvelopeFollower envelope;
		// Example: 44100 * 4 / 48000 = 3 frames. Rates that would round this to 0 are raised to 1.
		int envelopeWindow = (sampleRate * 4 / engine.getSampleRateIn());
		if( envelopeWindow < 1 )
			envelopeWindow = 1;
		envelope = new EnvelopeFollower( sampleRate, envelopeWindow, 0.1f );
		
		// attack and release ramps last 5 ms each
		float rampFrames = (int)(sampleRate * 5 / 1000f);
		float attackRate, decayRate;
		attackRate = 1 / rampFrames;
		decayRate = -1 / rampFrames;
		float maxProgress = length-1;

		// initialize our state machine
		float attackRemainingL = rampFrames, releaseRemainingL = rampFrames;
		float attackRemainingR = rampFrames, releaseRemainingR = rampFrames;
		boolean attackingL = false, releasingL = false;
		boolean attackingR = false, releasingR = false;
		int iTotal = 0;
		float gainL = 0, gainR = 0;
		float progress, lastProgress = 0;

		// process the input data block by block
		for( int i = 0; i < length; i += processSize )
		{
			// i is the offset within the selection, and blockStart the clip frame where this block
			// begins.
			int blockStart = i + firstFrame;
			// fetch up to a full block of source data, staying within the selection
			int prefetchIndex = 0;
			while( prefetchIndex < processSize )
			{
				int frameNumber = blockStart + prefetchIndex;
				// A block stops early at the end of the clip or the selection. prefetchIndex is
				// then the number of valid frames in the block.
				if( frameNumber >= totalFrames || i + prefetchIndex >= length )
					break;
				leftBuffer[prefetchIndex] = inputReader.interpolateValue( frameNumber, 0, false );
				if( numChannels == 2 )
					rightBuffer[prefetchIndex] = inputReader.interpolateValue( frameNumber, 1, false );
				else
					rightBuffer[prefetchIndex] = 0;
				prefetchIndex++;
			}
			
			// The envelope levels are read once per block, so the above-threshold tests hold for a
			// whole block, while sample hits are checked per frame.
			envelope.process( buffers, prefetchIndex );
			boolean aboveThreshLeft = envelope.levelLeft >= threshold;
			boolean aboveThreshRight = envelope.levelRight >= threshold;
			// on the first block, set the gain so that we start at the true level
			if( i == 0 )
			{
				// Starting at gain 1 when the first block is already loud keeps the gate from
				// ramping up over audio that is meant to pass.
				if( aboveThreshLeft )
					gainL = 1.0f;
				if( aboveThreshRight )
					gainR = 1.0f;
			}

			// once a sample in this block reaches the threshold, the gate opens for the rest of the block
			boolean hitLeft = false;
			boolean hitRight = false;
			for( int j = 0; j < prefetchIndex; j++, iTotal++ )
			{
				int outputIndex = j + blockStart;
				float leftSample = leftBuffer[j];
				float sampleVal_absL = leftSample;
				if( sampleVal_absL < 0 )
					sampleVal_absL = -sampleVal_absL;
				if( sampleVal_absL >= threshold )
					hitLeft = true;
				// An attack adds attackRate while the gain is below 1, then holds. It ends only
				// when its ramp frames are used up and the block envelope is below the threshold.
				if( attackingL )
				{
					// ramp up, then hold while the envelope stays above the threshold
					if( gainL < 1 )
						gainL += attackRate;
					// An ending attack switches straight to release from full gain with a fresh
					// release counter. A release lasts rampFrames frames and then forces the gain
					// to 0 and returns to idle.
					attackRemainingL--;
					if( attackRemainingL <= 0 && !aboveThreshLeft )
					{
						attackingL = false;
						releasingL = true;
						gainL = 1;
						releaseRemainingL = rampFrames;
					}
				}
				else if( releasingL )
				{
					if( gainL > 0 )
						gainL += decayRate;
					releaseRemainingL--;
					if( releaseRemainingL <= 0 )
					{
						gainL = 0;
						releasingL = false;
					}
				}
				// The output uses the gain already updated for this frame, so a new attack
				// triggered below first takes effect on the next frame.
				float outL = leftSample * gainL;
				// A hit while idle or releasing starts a new attack from the current gain. Because
				// hitLeft stays set for the rest of the block, a release begun in such a block is
				// re-triggered on the same frame.
				if( hitLeft && !attackingL )
				{
					attackRemainingL = rampFrames;
					attackingL = true;
					releasingL = false;
				}
				outputReader.setValue( outputIndex, 0, outL < -1 ? -1 : (outL > 1 ? 1 : outL) );
				
				// The right channel runs the identical machine on its own state, but only for
				// stereo clips.
				if( numChannels == 2 )
				{
					float rightSample = rightBuffer[j];
					if( (rightSample < 0 ? -rightSample : rightSample) >= threshold )
						hitRight = true;
					if( attackingR )
					{
						if( gainR < 1 )
							gainR += attackRate;
						attackRemainingR--;
						if( attackRemainingR <= 0 && !aboveThreshRight )
						{
							attackingR = false;
							releasingR = true;
							gainR = 1;
							releaseRemainingR = rampFrames;
						}
					}
					else if( releasingR )
					{
						if( gainR > 0 )
							gainR += decayRate;
						releaseRemainingR--;
						if( releaseRemainingR <= 0 )
						{
							gainR = 0;
							releasingR = false;
						}
					}
					float outR = rightSample * gainR;
					if( hitRight && !attackingR )
					{
						attackRemainingR = rampFrames;
						attackingR = true;
						releasingR = false;
					}
					if( outR < -1 )
						outR = -1;
					else if( outR > 1 )
						outR = 1;
					outputReader.setValue( outputIndex, 1, outR );
				}
				
				if( onEachFrame != null )
				{
					// iTotal counts frames across all blocks, so progress runs over the whole
					// selection rather than restarting each block.
					progress = 100.0f * iTotal / maxProgress;
					int progressDiffInt = (int)progress - (int)lastProgress;
					if( progressDiffInt > 0 )
						for( int k = 0; k < progressDiffInt; k++ )
							onEachFrame.onComplete();
					lastProgress = progress;
				}
			}
		}
		return x;
	}
		
	/**
	 * Scales the range of a copy so that its largest absolute sample across all channels reaches
	 * 1, using one shared gain.
	 */
	public static SampleBuffer normalizePeak( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		// pass 1: find the peak
		int numChannels = info.channels;
		float peak = 0;
		// Progress spans both passes over the range, and iTotal keeps counting from pass 1 into
		// pass 2.
		float maxProgress = (lengthFrames-1)*2;
		float progress, lastProgress = 0;
		int iTotal = 0;
		for( int i = 0; i < lengthFrames; i++, iTotal++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				if( value < 0 )
					value = -value;
				if( value > peak )
					peak = value;
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * iTotal / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		// pass 2: boost all channels so that the peak reaches full scale
		float normalizeRatio = 1;
		// A peak under 0.001 is left with ratio 1, so near-silent ranges are not boosted.
		if( peak >= 0.001f )
		{
			normalizeRatio = 1/peak;
		}
		// Ratios under 1.01 become 1, so a peak above about 0.99, or above full scale, leaves the
		// data unchanged. Example: peak 0.5 gives ratio 2.
		if( normalizeRatio < 1.01f )
			// no effect, do a direct copy 
			normalizeRatio = 1;
		for( int i = 0; i < lengthFrames; i++, iTotal++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				value *= normalizeRatio;
				outputReader.setValue( frameNumber, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * iTotal / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		return x;
	}

	/**Distinct from "normalize peak" in that the left and right channels in
	 *stereo tracks are normalized separately.
	 */
	public static SampleBuffer normalizeChannels( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		// pass 1: find the peak
		int numChannels = info.channels;
		// One running peak per channel, found in the same single pass over the range.
		float[] peaks = new float[numChannels];
		for( int c = 0; c < numChannels; c++ )
			peaks[c] = 0;
		float maxProgress = (lengthFrames-1)*2;
		float progress, lastProgress = 0;
		int iTotal = 0;
		for( int i = 0; i < lengthFrames; i++, iTotal++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				if( value < 0 )
					value = -value;
				if( value > peaks[c] )
					peaks[c] = value;
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * iTotal / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		// pass 2: boost each channel so that its peak reaches full scale
		float[] normalizeRatios = new float[numChannels];
		for( int c = 0; c < numChannels; c++ )
		{
			if( peaks[c] >= 0.001f )
			{
				normalizeRatios[c] = 1/peaks[c];
			}
			// A channel with peak under 0.001 keeps the array's default ratio 0, which this test
			// then replaces with 1. As in normalizePeak, ratios below 1.01 also become 1.
			if( normalizeRatios[c] < 1.01f )
				// no effect, do a direct copy 
				normalizeRatios[c] = 1;
		}
		for( int i = 0; i < lengthFrames; i++, iTotal++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				value *= normalizeRatios[c];
				outputReader.setValue( frameNumber, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * iTotal / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		return x;
	}
	
	/**
	 * Writes the resampled, channel-adapted toInsert over the main clip starting at insertOffset,
	 * without moving later main frames. The output grows only when the inserted clip runs past the
	 * main clip's end.
	 */
	public static SampleBuffer insertPlain( SampleBuffer originalData, SampleBuffer toInsert, int insertOffset,
		ValueListener onEachFrame )
	{
		int mainLengthFrames1 = originalData.totalFrames;
		int mainSampleRate = originalData.sampleInfo.sampleRate;
		int length2 = toInsert.totalFrames;
		int length2Resampled = roundScaled( length2, toInsert.sampleInfo.sampleRate, mainSampleRate );
		double sourceStepSize = length2 / (double)length2Resampled;
		// Example: main 100 frames with 30 resampled frames at 50 gives 100 frames, and main
		// frames 50..79 are replaced. At offset 90 the output has 120 frames.
		int mixEndFrames = insertOffset + length2Resampled;
		int resampledLength = mixEndFrames > mainLengthFrames1 ? mixEndFrames : mainLengthFrames1;
		
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( resampledLength );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader mainReader = new WavetableReader( originalData );
		WavetableReader secondReader = new WavetableReader( toInsert );
		WavetableReader outputReader = new WavetableReader( y );

		// copy the data before the insert point
		int numChannelsMain = x.channels;
		int numChannelsSecond = toInsert.sampleInfo.channels;
		int i = 0, j = 0, k = 0;
		float maxProgress = mainLengthFrames1 + length2Resampled - 1; // progess handler...
		float progress, lastProgress = 0;

		for( ; i < insertOffset; i++, j++, k++ )
		{
			for( int c = 0; c < numChannelsMain; c++ )
			{
				float value = mainReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		for( i = 0; i < length2Resampled; i++ )
		{
			float readPosition = (float)(i * sourceStepSize);

			if( numChannelsMain == 2 && numChannelsSecond == 2 )
			{
				outputReader.setValue( j, 0, secondReader.interpolateValue( readPosition, 0, true ) );
				outputReader.setValue( j, 1, secondReader.interpolateValue( readPosition, 1, true ) );
			}
			else if( numChannelsMain == 2 && numChannelsSecond == 1 )
			{
				outputReader.setValue( j, 0, secondReader.interpolateValue( readPosition, 0, true ) );
				outputReader.setValue( j, 1, secondReader.interpolateValue( readPosition, 0, true ) );
			}
			else if( numChannelsMain == 1 && numChannelsSecond == 2 )
			{
				float value = 0.5f * (secondReader.interpolateValue( readPosition, 0, true )
					+ secondReader.interpolateValue( readPosition, 1, true ));
				outputReader.setValue( j, 0, value );
			}
			else
			{
				outputReader.setValue( j, 0, secondReader.interpolateValue( readPosition, 0, true ) );
			}

			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			
			j++;
			k++;
		}
		
		// The copy of main frames resumes at mixEndFrames, just past the written clip, with j
		// equal to i. It is skipped when the clip reaches the end.
		for( i = mixEndFrames; i < resampledLength; i++, j++, k++ )
		{
			for( int c = 0; c < numChannelsMain; c++ )
			{
				float value = mainReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return y;
	}

	/**
	 * Replaces the inclusive selection with a version read at stretchRatio source frames per
	 * output frame and passed through a PitchShiftEngine set to resampleRatio. The result is
	 * rescaled so its peak matches the selection's peak, and the shifter's latency and tail frames
	 * are mixed in around it. Frames before and after the selection are kept.
	 */
	public static SampleBuffer timeStretch( SampleBuffer originalData, int firstFrame, int lastFrameInclusive,
		double stretchRatio, float resampleRatio, ValueListener onEachFrame )
	{
		int lastFrameExclusive = lastFrameInclusive + 1;
		int selectionDuration = lastFrameExclusive - firstFrame;
		// Example: a 1000-frame selection with stretchRatio 2 becomes 500 frames, and with 0.5 it
		// becomes 2000.
		int targetDuration = roundQuotient( selectionDuration, stretchRatio );
		int originalLengthFrames = originalData.totalFrames;
		// The new clip keeps everything outside the selection and swaps the selection length for
		// the target length.
		int newDataLengthFrames = originalLengthFrames - selectionDuration + targetDuration;
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( newDataLengthFrames );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( y );
		
		// time pitch shift the middle
		int channels = x.channels;
		int sampleRate = originalData.sampleInfo.sampleRate;
		ResampledAudioSource engine = ServiceHolder.engine;
		int processSize = engine.getBufferFrames() * sampleRate / engine.getSampleRateIn();
		float[][] procBuffers = new float[2][processSize];
		float[] procBufferL = procBuffers[0];
		float[] procBufferR = procBuffers[1];
		
		// select a time stretch mode
		int overlap;
		// Ratios under 0.25 give overlap 4, ratios under 0.75 give 3, and all others give 2.
		// Smaller ratios mean longer output.
		if( stretchRatio < 0.25 )
			overlap = 4;
		else if( stretchRatio < 0.75 )
			overlap = 3;
		else
			overlap = 2;
		PitchShiftEngine shifter = new PitchShiftEngine( overlap );
		shifter.setSampleRate( sampleRate );
		shifter.pitchRatio = resampleRatio;
		// Sample rate and pitch ratio are set on the shifter before prepare is called.
		shifter.prepare();
		
		// copy the extra beginning data
		newDataLengthFrames--;
		targetDuration--;
		int i = 0, j = 0, k = 0, iEnd = firstFrame;
		// The total counts the copied frames, the peak scan of the selection, and two passes (peak
		// scan and rescale) over the shifted region.
		float maxProgress = newDataLengthFrames+selectionDuration-1 + targetDuration * 2;
		float progress, lastProgress = 0;
		while( i < iEnd )
		{
			for( int c = 0; c < channels; c++ )
			{
				float value = inputReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			i++;
			j++;
			k++;
		}
		// The prefix copy leaves j at firstFrame, which is recorded as the output position where
		// the shifted audio begins.
		int shiftStart = j;
		float peakAmpOrig = 0;
		// The peak scan of the original selection advances only the progress counter k, not the
		// output position j.
		for( i = 0, iEnd = selectionDuration; i < iEnd; i++ )
		{
			int frameNumber = i+firstFrame;
			for( int c = 0; c < channels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				if( value < 0 )
					value = -value;
				if( value > peakAmpOrig )
					peakAmpOrig = value;
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			k++;
		}
		int pitchShiftLatency = shifter.getLatency();
		// Latency is measured in output frames, and multiplying by stretchRatio gives the extra
		// source frames to read. Example: latency 1024 and ratio 2 read 2048 source frames past
		// the selection.
		double latencyPostReduce = pitchShiftLatency * stretchRatio;
		// the first output frames only fill the shifter's latency; they are kept and mixed in at the end
		float[][] latencyBuffers = new float[2][pitchShiftLatency];
		float[] latencyBufferL = latencyBuffers[0];
		float[] latencyBufferR = latencyBuffers[1];
		int shiftedCount = 0;
		// Each block reads processSize output frames at stretchRatio spacing, so the source
		// advances processSize*stretchRatio per block. Example: 470 * 2 = 940 source frames.
		for( double sourceOffset = 0; sourceOffset < selectionDuration + latencyPostReduce; sourceOffset += processSize * stretchRatio )
		{
			double blockStart = sourceOffset + firstFrame;
			int copyLength = 0;
			while( copyLength < processSize )
			{
				float inputPosition = (float)(copyLength * stretchRatio + blockStart);
				// Reading stops once the position passes the selection end plus the latency
				// extension, so the last block is shorter.
				if( inputPosition >= lastFrameExclusive + latencyPostReduce )
					break;
				procBufferL[copyLength] = inputReader.interpolateValue( inputPosition, 0, true );
				if( channels == 2 )
					procBufferR[copyLength] = inputReader.interpolateValue( inputPosition, 1, true );
				else
					procBufferR[copyLength] = 0;
				copyLength++;
			}
			// The shifter reads and writes the same arrays, so procBuffers hold shifted output
			// after this call.
			shifter.process( procBuffers, procBuffers, copyLength );
			for( int n = 0; n < copyLength; n++ )
			{
				// The first pitchShiftLatency frames out of the shifter are held back rather than
				// written, and j does not advance for them.
				if( shiftedCount < pitchShiftLatency )
				{
					latencyBufferL[shiftedCount] = procBufferL[n];
					if( channels == 2 )
						latencyBufferR[shiftedCount] = procBufferR[n];
				}
				else
				{
					outputReader.setValue( j, 0, procBufferL[n] );
					if( channels == 2 )
						outputReader.setValue( j, 1, procBufferR[n] );
					if( onEachFrame != null )
					{
						progress = 100.0f * k / maxProgress;
						int progressDiffInt = (int)progress - (int)lastProgress;
						if( progressDiffInt > 0 )
						{
							// If progress would pass 120 percent, the loop is taken as not ending
							// and a ConfigurationException is thrown.
							if( progressDiffInt + (int)lastProgress > 120 )
								throw new ConfigurationException( "ERROR: PitchShifter infinite loop (3)" );
							for( int l = 0; l < progressDiffInt; l++ )
								onEachFrame.onComplete();
						}
						lastProgress = progress;
					}
					k++;
					j++;
				}
				shiftedCount++;
			}
			// A short block means the input ran out, so the stretch loop ends.
			if( copyLength < processSize )
				break;
		}
		float peakAmpPitchShifted = 0;
		// The shifted region runs from firstFrame up to j; with iEnd = j-1, the scan covers frames
		// firstFrame..j-2.
		for( i = firstFrame, iEnd = j-1; i < iEnd; i++ )
		{
			for( int c = 0; c < channels; c++ )
			{
				float value = outputReader.interpolateValue( i, c, false );
				if( value < 0 )
					value = -value;
				if( value > peakAmpPitchShifted )
					peakAmpPitchShifted = value;
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			k++;
		}
		// Example: an original peak of 0.8 and a shifted peak of 0.4 give normRatio 2. A silent
		// shifted region keeps 1.
		float normRatio = 1;
		if( peakAmpPitchShifted != 0 )
			normRatio = peakAmpOrig / peakAmpPitchShifted;
		for( i = firstFrame, iEnd = j-1; i < iEnd; i++ )
		{
			for( int c = 0; c < channels; c++ )
			{
				float value = outputReader.interpolateValue( i, c, false );
				value *= normRatio;
				outputReader.setValue( i, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			k++;
		}

		// copy the extra end data
		int shiftedEnd = j;
		i = lastFrameExclusive;
		while( i < originalLengthFrames )
		{
			for( int c = 0; c < channels; c++ )
			{
				float value = inputReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			i++;
			j++;
			k++;
		}
	
		// flush out the pending effect buffer
		int flushed = 0;
		// Zeros are fed through the shifter in blocks totalling pitchShiftLatency frames to push
		// out the samples still inside it.
		for( int blockStart = 0; blockStart < pitchShiftLatency; blockStart += processSize )
		{
			int copyLength = 0;
			while( copyLength < processSize )
			{
				if( blockStart + copyLength >= pitchShiftLatency )
					break;
				procBufferR[copyLength] = 0;
				procBufferL[copyLength] = 0;
				copyLength++;
			}
			shifter.process( procBuffers, procBuffers, copyLength );
			for( int n = 0; n < copyLength; n++ )
			{
				// mix the held latency frames in just before the shifted region
				int pos = shiftStart - pitchShiftLatency + flushed;
				float finalL = outputReader.interpolateValue( pos, 0, false );
				outputReader.setValue( pos, 0, softClipSum( finalL, latencyBufferL[flushed]*normRatio, true ) );
				if( channels == 2 )
				{
					float finalR = outputReader.interpolateValue( pos, 1, false );
					outputReader.setValue( pos, 1, softClipSum( finalR, latencyBufferR[flushed]*normRatio, true ) );
				}
				// mix the shifter's tail in after the shifted region
				int next = shiftedEnd + flushed;
				finalL = outputReader.interpolateValue( next, 0, false );
				outputReader.setValue( next, 0, softClipSum( finalL, procBufferL[n]*normRatio, true ) );
				if( channels == 2 )
				{
					float finalR = outputReader.interpolateValue( next, 1, false );
					outputReader.setValue( next, 1, softClipSum( finalR, procBufferR[n]*normRatio, true ) );
				}
				flushed++;
			}
			if( copyLength < processSize )
				break;
		}
		
		return y;
	}
	
	/**
	 * Subtracts each channel's mean over the range from that channel's samples in a copy, then
	 * clips to [-1, 1].
	 */
	public static SampleBuffer removeDcOffset( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		// pass 1: find the average amplitude
		int numChannels = info.channels;
		float[] sums = new float[numChannels];
		for( int c = 0; c < numChannels; c++ )
			sums[c] = 0;
		float maxProgress = (lengthFrames-1)*2;
		float progress, lastProgress = 0;
		int iTotal = 0;
		for( int i = 0; i < lengthFrames; i++, iTotal++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				sums[c] += value;
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * iTotal / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		// pass2: shift all channels by the average 
		float[] avgAmps = new float[numChannels];
		for( int c = 0; c < numChannels; c++ )
		{
			float sum = sums[c];
			// The mean is the channel sum divided by the inclusive frame count.
			float avg = sum / lengthFrames;
			avgAmps[c] = avg;
			// A mean whose magnitude is below 0.001 is treated as zero, so tiny offsets leave the
			// data unchanged.
			if( avg > 0 && avg < 0.001f )
				avgAmps[c] = 0;
			else if( avg < 0 && avg > -0.001f )
				avgAmps[c] = 0;
		}
		for( int i = 0; i < lengthFrames; i++, iTotal++ )
		{
			int frameNumber = i + firstFrame;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				// Example: a mean of 0.1 turns 0.5 into 0.4 and -0.95 into -1.05, which is then
				// clipped to -1.0.
				value -= avgAmps[c];
				if( value < -1.0f )
					value = -1.0f;
				else if( value > 1.0f )
					value = 1.0f;
				outputReader.setValue( frameNumber, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * iTotal / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		
		return x;
	}

	/**
	 * Reverses the inclusive range in a copy. Reads come from the untouched source, so no swap
	 * buffer is needed.
	 */
	public static SampleBuffer reverseRange( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			// Example: range 10..14 sends frame 10 to 14, 11 to 13 and 12 to itself.
			int reverseNumber = lastFrame - i;
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( frameNumber, c, false );
				outputReader.setValue( reverseNumber, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}
	
	/**
	 * Removes the inclusive selection and crossfades across the join. The audio before the
	 * selection blends into the audio that follows the selection.
	 */
	public static SampleBuffer loopCrossfade( SampleBuffer originalData, int firstFrame, int lastFrameInclusive,
		int fadeLengthMilliseconds, ValueListener onEachFrame )
	{
		int lastFrameExclusive = lastFrameInclusive + 1;
		int totalFrames = originalData.totalFrames;
		int selectionDuration = lastFrameExclusive - firstFrame;
		int newDataLengthFrames = totalFrames - selectionDuration;
		AudioFormat3 x = AudioFormat3.copyOf( originalData.sampleInfo, false );
		x.setFrameCount( newDataLengthFrames );
		SampleBuffer y = new SampleBuffer( x );
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( y );
		
		int numChannels = x.channels;
		int crossfadeMilliseconds = fadeLengthMilliseconds; 
		// Half the fade length goes on each side of the join. Example: 20 ms at 44100 Hz gives 882
		// frames, so 441 per side.
		int crossfadeFrames = (originalData.sampleInfo.sampleRate * crossfadeMilliseconds) / 1000;
		crossfadeFrames /= 2;
		// Each side is capped at the frames available before the selection and after it, which
		// keeps the fade windows inside the clip.
		if( crossfadeFrames > firstFrame )
			crossfadeFrames = firstFrame;
		int remainingToFade = totalFrames-1-lastFrameInclusive;
		if( crossfadeFrames > remainingToFade )
			crossfadeFrames = remainingToFade;
		int crossfadeLength = crossfadeFrames*2;
		newDataLengthFrames--;
		// Using crossfadeLength - 1 steps makes the bias run from exactly 0 at the first fade
		// frame to exactly 1 at the last.
		int crossfadeSteps = crossfadeLength - 1;
		
		// copy the extra beginning data
		int i = 0, iEnd = firstFrame, j = 0, k = 0;
		float maxProgress = newDataLengthFrames+crossfadeSteps;
		float progress, lastProgress = 0;
		while( i < iEnd )
		{
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			i++;
			j++;
			k++;
		}
		
		// copy the extra end data
		i = lastFrameExclusive;
		// The suffix is written right after the prefix, starting at output frame firstFrame.
		iEnd = totalFrames;
		while( i < iEnd )
		{
			for( int c = 0; c < numChannels; c++ )
			{
				float value = inputReader.interpolateValue( i, c, false );
				outputReader.setValue( j, c, value );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			i++;
			j++;
			k++;
		}
		
		// perform the crossfade over the cut point
		int frameA, frameB;
		// The fade overwrites output frames firstFrame - crossfadeFrames through firstFrame +
		// crossfadeFrames - 1, which already hold prefix and suffix data.
		i = 0;
		j = firstFrame - crossfadeFrames;
		// frameB starts crossfadeFrames before the selection's end, so the first half of the fade
		// blends in frames from inside the removed selection. Example: cut 100..199 with 2 frames
		// per side covers output 98..101. Output 98 reads source 98 at weight 0, and output 101
		// reads source 201 at weight 1.
		for( frameA = firstFrame - crossfadeFrames, frameB = lastFrameExclusive - crossfadeFrames; i < crossfadeLength; )
		{
			float bias = i / (float)crossfadeSteps;
			float invBias = (crossfadeSteps - i) / (float)crossfadeSteps;
			for( int c = 0; c < numChannels; c++ )
			{
				float v1 = inputReader.interpolateValue( frameA, c, false );
				float v2 = inputReader.interpolateValue( frameB, c, false );
				float mix = v1 * invBias + v2 * bias;
				if( mix < -1 )
					mix = -1;
				else if( mix > 1 )
					mix = 1;
				outputReader.setValue( j, c, mix );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * k / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int l = 0; l < progressDiffInt; l++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
			i++;
			j++;
			k++;
			frameA++;
			frameB++;
		}

		return y;
	}
	
	/**
	 * Swaps left and right over the range in a copy. Only stereo clips change, but progress is
	 * reported for any channel count.
	 */
	public static SampleBuffer swapChannels( SampleBuffer originalData, int firstFrame, int lastFrame,
		ValueListener onEachFrame )
	{
		int lengthFrames = 1 + lastFrame - firstFrame;
		SampleBuffer x = SampleBuffer.copy( originalData );
		AudioFormat3 info = x.sampleInfo;
		WavetableReader inputReader = new WavetableReader( originalData );
		WavetableReader outputReader = new WavetableReader( x );
		
		int numChannels = info.channels;
		float maxProgress = lengthFrames-1;
		float progress, lastProgress = 0;
		for( int i = 0; i < lengthFrames; i++ )
		{
			int frameNumber = i + firstFrame;
			// Both channels are read from the source before either is written, so each side gets
			// the other's original value.
			if( numChannels == 2 )
			{
				float leftValue = inputReader.interpolateValue( frameNumber, 1, false );
				float rightValue = inputReader.interpolateValue( frameNumber, 0, false );
				outputReader.setValue( frameNumber, 0, leftValue );
				outputReader.setValue( frameNumber, 1, rightValue );
			}
			if( onEachFrame != null )
			{
				progress = 100.0f * i / maxProgress;
				int progressDiffInt = (int)progress - (int)lastProgress;
				if( progressDiffInt > 0 )
					for( int j = 0; j < progressDiffInt; j++ )
						onEachFrame.onComplete();
				lastProgress = progress;
			}
		}
		return x;
	}
}
