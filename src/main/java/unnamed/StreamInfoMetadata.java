package unnamed;

import java.util.HashMap;

public class StreamInfoMetadata extends BaseMetadata {

    public HashMap metadata;

    public StreamInfoMetadata(FlacStreamInfo flacInfo) {
        // Rate, bits per sample and channels come from the stream info. The remaining superclass
        // arguments are fixed at -1, -1.0F and false.
        super(FlacFormat.INSTANCE, flacInfo.getSampleRate(),
            flacInfo.getBitsPerSample(), flacInfo.getChannels(), -1,
            -1.0F, false);

        metadata = new HashMap<>();
        metadata.put("framesize_min", flacInfo.getMinFrameSize());
        metadata.put("framesize_max", flacInfo.getMaxFrameSize());
        metadata.put("blocksize_min", flacInfo.getMinBlockSize());
        metadata.put("blocksize_max", flacInfo.getMaxBlockSize());
    }

}
