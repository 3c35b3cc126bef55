package unnamed;

    /**
     * Scales the first frameCount samples of the left and right buffers in place, by leftGain and
     * rightGain.
     */
    public class StereoGainProcessor extends StereoProcessor {

        @Override
        public void processAudio(float[][] outputBuffer, int frameCount) {
            float[] leftBuffer = outputBuffer[0];
            float[] rightBuffer = outputBuffer[1];
            float leftChannelGain = this.leftGain;
            float rightChannelGain = this.rightGain;
            // skip the loop at unity gain
            if (leftChannelGain != 1.0f || rightChannelGain != 1.0f) {
                // As soon as either gain differs from 1, both channels are scaled in the same
                // loop.
                for (int n = 0; n < frameCount; n++) {
                    leftBuffer[n] *= leftChannelGain;
                    rightBuffer[n] *= rightChannelGain;
                }
            }
        }
    }
