package unnamed;

/**
 * Reads and writes frames of a chunked SampleBuffer. getMinValue reports the frame count and
 * getMaxValue the sample rate.
 */
public class WavetableReader implements ParameterSource {
  public SampleBuffer wavetable;

  public WavetableReader(SampleBuffer buffer) {
    wavetable = buffer;
  } // constructor

  ////////// Source interface  //////////

  @Override
  public int getMinValue() {
    return wavetable.totalFrames;
  }

  @Override
  public int getMaxValue() {
    return wavetable.sampleInfo.sampleRate;
  }

  @Override
  public float scale(float relValue, int column, boolean interpolate) {
    return interpolateValue(relValue, column, interpolate);
  } // scale

  public int seekForward(int position, int percentage, boolean wrap) {
    int farSample = Integer.MAX_VALUE;

    int endSample = wavetable.totalFrames - 1;
    int startSample = position;
    // This is the search length in frames: at rate 44100, a percentage of 10 gives 441.
    int span = getMaxValue() * percentage / 1000;

    // truncate maximum region size to stay within region
    if (startSample + span > endSample) {
      span = endSample - startSample;
    } // if

    // check entire region, every channel
    for (int column = 0; column < wavetable.channels; column++) {
      float scaledValue = interpolateValue(startSample, column, false);

      // determine which slope phase we're in
      boolean northHemi = scaledValue < 0.0f;
      boolean atZero = scaledValue == 0.0f;

      // check those samples lying ahead until we find another zero crossing
      for (int i = 1; i < span; i++) {
        scaledValue = interpolateValue(startSample + i, column, false);

        // check for slope reversal
        if (scaledValue < 0.0f) {
          northHemi = true;
        } else if (scaledValue == 0.0f && !northHemi) {
          atZero = true;
        } else if (northHemi || atZero) {
          i--; // add corrective not to use this one

          // keep the nearest crossing over all channels
          if (i < farSample) {
            farSample = i;
          } // if

          break;
        } // if
      } // for i
    } // for column

    // pass through if we found a crossing
    if (farSample < Integer.MAX_VALUE) {
      startSample += farSample;
    } else // otherwise, try the other direction
    {
      // The fallback passes wrap=false, so the two searches cannot keep calling each other.
      if (wrap && position < endSample) {
        // continue backward search
        startSample = seekBackward(position, percentage, false);
      }
    } // if

    // clip to endpoints
    if (startSample < 0) {
      startSample = 0;
    } else if (startSample > endSample) {
      startSample = endSample;
    }

    return startSample;
  } // seekForward

  public int seekBackward(int position, int percentage, boolean wrap) {
    int farSample = Integer.MAX_VALUE;

    int endSample = wavetable.totalFrames - 1;
    int startSample = position;
    int span = getMaxValue() * percentage / 1000;

    // truncate maximum region size to stay within region
    if (startSample - span < 0) {
      span = startSample - 0;
    } // if

    // check entire region, every channel
    for (int column = 0; column < wavetable.channels; column++) {
      float waveValue = interpolateValue(startSample, column, false);

      // determine which slope phase we're in
      boolean southHemi = waveValue > 0.0f;
      boolean atZero = waveValue == 0.0f;

      // check those samples lying behind until we find another zero crossing
      for (int i = 1; i < span; i++) {
        waveValue = interpolateValue(startSample - i, column, false);

        // check for slope reversal
        if (waveValue > 0.0f) {
          southHemi = true;
        } else if (waveValue == 0.0f && !southHemi) {
          atZero = true;
        } else if (southHemi || atZero) {
          i--; // add corrective not to use this one

          // keep the nearest crossing over all channels
          if (i < farSample) {
            farSample = i;
          } // if

          break;
        } // if
      } // for i
    } // for column

    // pass through if we found a crossing
    if (farSample < Integer.MAX_VALUE) {
      startSample -= farSample;
    } else // otherwise, try the other direction
    {
      if (wrap && position > 0) {
        // continue forward search
        startSample = seekForward(position, percentage, false);
      }
    } // if

    // clip to endpoints
    if (startSample < 0) {
      startSample = 0;
    } else if (startSample > endSample) {
      startSample = endSample;
    } // if

    return startSample;
  } // seekBackward

  public int getChannelCount() {
    return wavetable.channels;
  } // getChannelCount

  public float interpolateValue(float index, int column, boolean interpolate) {
    int chunkLength = wavetable.chunkLength;
    float[][][] chunks = wavetable.floatBuffer;

    // A position before the start, past the last chunk or past the end of a short chunk reads as 0
    // instead of throwing.
    if (index < 0) {
      return 0;
    }

    int wholeIndex = (int) index;
    float fractionIndex = index - wholeIndex;
    // With chunkLength 4, index 5.25 is chunk 1, slot 1, blended a quarter of the way toward frame
    // 6.
    int localIndex = wholeIndex % chunkLength;
    int chunkIndex = (wholeIndex - localIndex) / chunkLength;
    if (chunkIndex > chunks.length - 1) {
      return 0;
    }
    float[] chunk = chunks[chunkIndex][column];
    if (localIndex > chunk.length - 1) {
      return 0;
    }
    float value = chunk[localIndex];

    if (interpolate && (fractionIndex > 0)) {
      float nextValue;

      if (localIndex < chunk.length - 1) {
        nextValue = chunk[localIndex + 1];
      } else if (chunkIndex < chunks.length - 1) {
        nextValue = chunks[chunkIndex + 1][column][0];
      } else {
        return value;
      }

      float delta = fractionIndex * (nextValue - value);

      return value + delta;
    } // if

    return value;
  } // interpolateValue

  public void setValue(int framePosition, int column, float value) {
    int chunkLength = wavetable.chunkLength;
    float[][][] chunks = wavetable.floatBuffer;

    // Out-of-range positions are ignored silently, matching what interpolateValue does on reads.
    if ((framePosition < 0)) {
      return;
    }

    int localIndex = framePosition % chunkLength;
    int chunkIndex = (framePosition - localIndex) / chunkLength;

    if (chunkIndex > chunks.length - 1) {
      return;
    } // if

    float[] chunk = chunks[chunkIndex][column];

    if (localIndex > chunk.length - 1) {
      return;
    } // if

    chunk[localIndex] = value;
  } // setValue
} // WavetableReader
