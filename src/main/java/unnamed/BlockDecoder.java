/*
 * Decodes one packet per decodePacket call by reading a short header through a reusable BitReader.
 * It stores the mode and sample range in public fields and clears or allocates info.bufferCount
 * float buffers. It then passes itself to the type handler selected by the mode.
 */
package unnamed;

/**
 * Decodes packets into float sample buffers.
 */
public class BlockDecoder {

  public float[][] buffers = new float[0][];
  public BitReader bitReader = new BitReader();
  public NodeContext setup;
  
  /**
   * The reader is initialised only for an enabled setup, and finish clears it under the same test.
   */
  public BlockDecoder(NodeContext setup) {
	  this.setup = setup;
	  if(setup.enabled!=0) {
		  bitReader.init();
	  }
  }
  
  public int finish() {
    if(setup!=null&&setup.enabled!=0) bitReader.clear();
  	return(0);
  }

  public void setSetup(NodeContext setup){this.setup=setup;}

  public int modeNumber;
  public int modeIndex;
  public int prefix;
  public int remainder;
  public long startSample;
  public long endSample;
  public int blockSize;
  public int stride;
  
  public int lastMode;
  public int lastBlock;
  public int lastFlag;
  public int lastSize;

  public int decodePacket(AudioPacket op){
	    CodebookInfo info=setup.info;
	    bitReader.start(op.data, op.offset, op.length);
	    if(bitReader.read(1)!=0){
	      return -1;
	    }
	    int num=bitReader.read(setup.modeBits);
	    if(num==-1) return -1;
	    modeNumber=num;
	    modeIndex=info.modes[modeNumber].strideIndex;    
	    // Two flag bits follow only for a non-zero stride index; otherwise both read as 0.
	    if(modeIndex!=0){
	    	prefix=bitReader.read(1);
	    	remainder=bitReader.read(1);
	    	if(remainder==-1)return(-1);
	    }
	    else{
	    	prefix=0;
	    	remainder=0;
	    }
	    startSample=op.start;
	    endSample=op.end-3;
	    blockSize=op.size;
	    stride=info.strides[modeIndex];
	    // The array grows here only when it is too short. Only the first bufferCount entries are
	    // cleared up to stride, and any extra entries keep their old contents.
	    if(buffers.length<info.bufferCount)buffers=new float[info.bufferCount][];
	    for(int i=0;i<info.bufferCount;i++){
	      // Reuse a large enough buffer by zeroing it, otherwise allocate a new one
	      if(buffers[i]==null || buffers[i].length<stride){
	        buffers[i]=new float[stride];
	      }
	      else{
	      	for(int j=0;j<stride;j++)buffers[i][j]=0;
	      }
	    }
	    int TH=info.handlerTypes[info.modes[modeNumber].handlerIndex];
	    return(TypeHandler.handlers[TH].process(this, setup.modeStates[modeNumber]));
  }
}
