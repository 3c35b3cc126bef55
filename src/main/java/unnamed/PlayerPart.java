/*
 * Drives a part whose grid cells hold parameter markers and whose tracks are ParameterSequencers,
 * sending its state to the playback engine. Data flows from the inherited settings, cells, tracks
 * and palette outward. sendParameters pushes the whole current state, and processTick plays one
 * cell: it releases finished pool events, fires expired timed notes, starts the cell's notes and
 * sends its markers. The copy, reset and mode methods rebuild inherited state first and then call
 * sendUpdate, so the engine sees the finished state.
 */
package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;

/**
 * Parameter part of a note grid. Effect slots are ParameterSequencers, and every change is pushed
 * to MidiHost.instance.
 */
public class PlayerPart extends NoteGridEditor 
{
	/**
	 * These flags reach the engine only in sendParameters, as byte 1 or 0 under expression ids 90
	 * (enabledFlag), 92 (tremoloOn) and 91 (reverbOn).
	 */
	public boolean tremoloOn=false;
	public boolean reverbOn=false;
	public boolean enabledFlag=false;
	
	/**
	 * Passes AppLimits.partLimits to the base editor; the other arguments go through unchanged.
	 */
	public PlayerPart(int templateLevel,int rowCount,AudioModule
	paramTable,SampleBuffers[]m)
	{
		super(templateLevel,rowCount,
		AppLimits.partLimits,paramTable,m);	
	}
	
	/**
	 * Each track slot becomes a ParameterSequencer, with blockCount ignored and 2 passed instead;
	 * the casts of tracks in sendParameters, processTick and sendStep depend on this.
	 */
	@Override
	public ParamEffect createTrack(int rowCount,
	int mode,int blockCount,int channel,
	EfxProvider efxManager)
	{
		return new ParameterSequencer(rowCount,
		mode,2,channel,efxManager);
	}
	
	/**
	 * Acts only if restoreSaved reports success, then recomputes and pushes everything for the
	 * given channel.
	 */
	public void reloadIfReady(int channel)
	{
		if(restoreSaved())
		{
			processAll();
			sendUpdate(channel);	
		}
	}
	
	/**
	 * Passes -1 as both channel and paramStart, and puts this method's channel argument in the
	 * frameIndex slot.
	 */
	public void sendUpdate(int channel)
	{
		sendParameters(-1,-1,channel);	
	}	
	
	/**
	 * Sends in a fixed order: low values as modulation for the first cellSize indices, high values
	 * as pan for the first pitch indices, the three flag expressions, then each track's events.
	 */
	public void sendParameters(int channel,
	int paramStart,int frameIndex)
	{
		SequencerParamHolder p=this.settings;
		PlaybackEngine e=MidiHost.instance;			
		
		int n=cellSize;
		for(int i=0;i<n;i++)
		{
			e.sendModulation(frameIndex,i,
			p.getLow(i),channel,paramStart,true);
		        
			// Indices 1 and 2 also get a mix control, whose id comes from the index and frameIndex
			// minus AppLimits.maxTracks.
			if(i==1||i==2)
			{	
				e.sendControl(ParamIdTable
				.getVirtualTrackMixParamId(i,frameIndex-AppLimits.maxTracks),p.getLow(
				i),channel,paramStart,true);
			}		
		}
		
		n=pitch;
		for(int i=0;i<n;i++)
		{
			e.sendPan(frameIndex,i,p
			.getHigh(i),channel,
			paramStart,true);		
		}
		
		e.sendExpression(frameIndex,90,(byte)(this
		.enabledFlag?1:0),channel,paramStart,true);
		e.sendExpression(frameIndex,92,(byte)(tremoloOn?1:0),channel,
		paramStart,true);
		e.sendExpression(frameIndex,91,(byte)(reverbOn?1:0),channel,
		paramStart,true);	
		
		n=this.tracks.length;
		for(int i=0;i<n;i++)
		{
			((ParameterSequencer)this.tracks[i])
			.sendEvents(channel,paramStart,i,frameIndex);	
		}
	}				
	
	/**
	 * Plays cell [mode][slot]. An out-of-range index or a null row or cell skips everything after
	 * the palette release. Only normalDir lets timed notes expire, isGrid starts the cell's notes,
	 * and AudioModule.globalFlag limits markers to SHIFT_MAP indices and skips the tracks.
	 */
	public void processTick(StreamCursor c,
	int mode,int slot,boolean isGrid,boolean normalDir,
	int step,boolean filterEvents,int backingChannels,
	boolean syncMode)
	{
		ObjectPool p=this.palette;
		
		if(normalDir)
		{
			// The release runs on every call, in the direction given, even when the cell lookup
			// below fails.
			p.releaseFinished();
		}	
		else
		{
			p.releaseFinishedReverse();		
		}		
	
		NoteSlot[][] b=this.cells;
		NoteSlot[] r;
		NoteSlot s;
	
		if(mode>=0&&mode<b.length
		&&(r=b[mode])!=null&&slot>=0
		&&slot<r.length&&(s=r[slot])!=null)
		{
			SequencerEvent n;
			
			// noteTimer holds keys with countdown values and an extra byte; the cast assumes
			// settings is an AudioSource.
			SortedIntMap m=((AudioSource)this.settings).noteTimer;
			
			if(normalDir)
			{
				int a=0;
				for(a=0;a<m.size;a++)
				{
					// Each pass decrements values[a] and, while the result is 0 or less, fires
					// that entry and removes it before testing index a again.
					while(a<m.size&&--m.values[a]<=0)
					{											
						int key=m.keys[a];
						byte k=(byte)key;
					
						byte vel=((byte)m
						.extras[a]);						
						
						// The key's low byte is the note, and the entry's extra byte sets the
						// event duration through computeHits.
						n=createParamEvent(k);
						
						MidiHost.instance.sendPatchChange(
						backingChannels,k,mode,slot,
						syncMode);												
						
						if(n!=null)
						{
							n.duration=computeHits(vel,
							step);
							
							c.source.add(n);
						}
					
						// The entry is removed after its event is queued and before the optional
						// onChange notice with false, false.
						m.removeAt(a);
						
						if(filterEvents)
						{											
							MidiHost.instance.onChange
							(backingChannels,k,false,false);
						}							
					}									
				}			
			}			
			
			if(isGrid)
			{
				// s.size counts the cell's notes; the parallel arrays below are read up to that
				// size, and nothing starts when levels is null.
				int modeStart=s.size;		
			
				if(modeStart>0)
				{			
					int m2;				
				
					short[] modeFlags=s.weights;
					byte[] stepSize=s.keys;
					byte[] flagSize=s.levels;
					byte[] stepScale=s.times;								
								
					if(flagSize!=null)
					{
						m2=modeStart;
						
						for(int i=0;i<m2;i++)
						{
							n=createNoteEvent(stepSize[i],flagSize[i]);		
											
							MidiHost.instance.sendCutoff(backingChannels,
							stepSize[i],flagSize[i],mode,slot,syncMode);									
					
							if(n!=null)
							{
								n.duration=computeHits(stepScale[i],step);
								
								c.source.add(n);
							}
						
							// Each started note is registered with its weight as countdown and its
							// time byte as extra, so a later forward tick fires it once the
							// countdown reaches 0.
							m.put(stepSize[i],modeFlags[i],stepScale[i]);
							
							if(filterEvents)
							{							
								MidiHost.instance.onChange(backingChannels,stepSize[i],true,false);
							}						
						}							
					}					
				}			
			}
		
			if(AudioModule.globalFlag)
			{
				int[] shiftMap=AudioSource.SHIFT_MAP;
				
				int shiftCount=shiftMap.length;
				
				for(int i=0;i<shiftCount;i++)
				{	
					int k=shiftMap[i];
									
					byte marker=s.markers[k];
					
					// Byte.MIN_VALUE marks an unset marker, which is skipped.
					if(marker!=Byte.MIN_VALUE)
					{			
						MidiHost.instance.sendModulation(backingChannels,k,marker,
						mode,slot,syncMode);
											
						// A pooled event gets status 3, the marker index as position and the
						// marker as data1; when the pool gives null, only the engine call happens.
						SequencerEvent n2=(SequencerEvent)p.tryObtain();					
						
						if(n2!=null)
						{				
							n2.status=3;
							n2.position=k;
							n2.data1=marker;
							n2.channel=this.settings.partIndex;										
							c.source.add(n2);
						}
					}						
				}				
			}
			else
			{		
				int count=s.markers.length;
			
				for(int i=0;i<count;i++)
				{
					byte marker=s.markers[i];
				
					if(marker!=Byte.MIN_VALUE)
					{			
						MidiHost.instance.sendModulation(backingChannels,i,marker,
						mode,slot,syncMode);				
					
						if(i==1||i==2)
						{	
							MidiHost.instance.sendControl(
							ParamIdTable.getVirtualTrackMixParamId(i,
							backingChannels-AppLimits.maxTracks),marker,mode,slot,
							syncMode);
						}				
					
						SequencerEvent n2=(SequencerEvent)p
						.tryObtain();
						
						if(n2!=null)
						{				
							n2.status=3;
							n2.position=i;
							n2.data1=marker;
							n2.channel=this.settings.partIndex;										
							c.source.add(n2);
						}
					}						
				}						
			
				// Tracks send their note events only when globalFlag is off.
				count=this.tracks.length;
			
				for(int i=0;i<count;i++)
				{
					((ParameterSequencer)this.tracks[i])
					.sendNoteEvents(c,mode,slot,normalDir,i,backingChannels,syncMode);		
				}		
			}
		}
	}
	
	/**
	 * Rebuilds base and alt data from scratch; pushing to the engine is optional.
	 */
	public void resetAndReload(boolean updateParams,
	int curChannel)
	{
		initBaseData();
		initAltData();
		
		if(updateParams)
		{
			processAll();
			sendUpdate(curChannel);	
		}	
	}		
	
	/**
	 * With null src, resets as resetAndReload does and rebuilds buffers. Otherwise it takes src's
	 * arrays where present and fresh defaults where null. It then rebuilds buffers and recreates
	 * every src buffer item through addEvent. prepareBuffers false nulls buffers before
	 * initBuffers.
	 */
	public void copyStateFrom(NoteGridEditor src,boolean updateParams,
	boolean prepareBuffers,int curChannel)
	{
		if(src==null)
		{
			resetAndReload(updateParams,curChannel);
			
			onInit();
			
			if(prepareBuffers)
			{
				prepare();
			}	
			else
			{
				buffers=null;
			}
			
			initBuffers();
		}
		else
		{
			// Arrays are assigned by reference, so this part and src share them afterwards.
			byte[] m=src.baseBytes;
			
			if(m!=null)
			{
				this.baseBytes=m;
			}
			else
			{
				initBaseData();
			}
			
			m=src.altBytes;
			
			if(m!=null)
			{
				this.altBytes=m;
			}		
			else
			{
				initAltData();
			}
			
			int[] offsets=src.indexMap;
			
			if(offsets!=null)
			{
				this.indexMap=offsets;
			}
			else
			{
				this.indexMap=AudioSource.DEFAULT_OFFSETS;
			}
			
			SparseIntArray2 j2=src.settings2;		
			
			if(j2!=null)
			{
				this.settings2=j2;
			}
			else
			{
				this.settings2=AudioSource
				.createTableCopy();
			}
			
			this.label=src.label;
			
			this.description=src
			.description;							
			
			onInit();
			
			if(prepareBuffers)
			{
				prepare();
			}	
			else
			{
				buffers=null;
			}
			
			initBuffers();			
			
			// Each recreated item takes the source item's activeSource first, then the rest of its
			// state through copyFrom.
			int n=src.buffers.length;
			for(int i=0;i<n;i++)
			{
				ObjectArrayList list=src.buffers[i];
				ViewStateHolder[] items=(ViewStateHolder[])list.elements;
				int size=list.size;
				for(int j=0;j<size;j++)
				{			
					ViewStateHolder item=items[j];
					ViewStateHolder copy=addEvent(i);
					copy.replaceSource(item.activeSource);
					copy.copyFrom(item);
				}
			}
			
			if(updateParams)
			{
				processAll();
				sendUpdate(curChannel);	
			}		
		}		
	}
	
	/**
	 * Pushes a freshly loaded part to the engine: with pushTracks its effect slots and then its
	 * own values (processAll), otherwise its own values only.
	 */
	public void refreshAll(boolean pushTracks)
	{
		if(pushTracks)
		{
			processAll();
		}
		else
		{
			refresh();
		}
	}
	
	/**
	 * Saves undo state only if none exists; when it saves now, buffers are not prepared, otherwise
	 * they are.
	 */
	public void copyStateFromSafe(NoteGridEditor src,
	int curChannel)
	{
		boolean undoStateSaved=false;
		
		if(savedPrimaryBytes==null)
		{
			saveState();			
		
			undoStateSaved=true;
		}	
		
		copyStateFrom(src,true,!undoStateSaved,curChannel);	
	}
	
	/**
	 * For each marker index of cell [modeFlags][byteValue], findPreviousByte supplies a value
	 * within the min and max bounds. A Byte.MIN_VALUE answer skips the index; any other is stored
	 * in settings and sent. Each track then updates its events for the same bounds.
	 */
	public void sendStep(int modeFlags,int byteValue,int minValue,
	int maxValue,int curChannel)
	{
		int n;
		
		n=(this.cells[modeFlags][byteValue]
				.markers.length);
		
		for(int i=0;i<n;i++)
		{
			byte m=findPreviousByte(i,modeFlags,
			byteValue,minValue,maxValue);		
			
			if(m!=Byte.MIN_VALUE)
			{		
				settings.setParameter(i,(byte)m);
			
				MidiHost.instance.sendModulation(curChannel,i,(byte)m,
				modeFlags,byteValue,false);
		        
				if(i==1||i==2)
				{	
					MidiHost.instance.sendControl(
					ParamIdTable
					.getVirtualTrackMixParamId(i,curChannel-AppLimits.maxTracks),
					(byte)m,modeFlags,
					byteValue,false);
				}			        						
			}		
		}
		
		n=this.tracks.length;
		
		for(int i=0;i<n;i++)
		{
			((ParameterSequencer)this.tracks[i])
			.updateAllEvents(modeFlags,byteValue,minValue,
			maxValue,i,curChannel);
		}
	}
	
	/**
	 * Branches on relevantOnly and boolFlags. relevantOnly alone permutes with indices 63 and 64
	 * passed along. boolFlags alone reinitialises, permutes, zeroes alt bytes 63 and 64 and
	 * refreshes. Both reinitialise then permute, neither only permutes, and every path ends with
	 * sendUpdate.
	 */
	public void applyMode(int modeFlags,
	boolean relevantOnly,
	
	boolean boolFlags,
	boolean useRandomMode,
	boolean regenerate,
	int curChannel)
	{
		if(relevantOnly&&!boolFlags)
		{
			permuteChannel(modeFlags,
			relevantOnly,useRandomMode,
			regenerate,new int[]{63,64});
		}	
		else if(!relevantOnly&&boolFlags)
		{				
			onInit();
			prepare();
			initBuffers();
			
			permuteChannel(modeFlags,
			relevantOnly,useRandomMode,
			regenerate,null);	
    	
    		this.altBytes[63]=0;
    		this.altBytes[64]=0;
    		
    		refresh();
		}	
		else if(relevantOnly&&boolFlags)
		{			
			onInit();
			prepare();
			initBuffers();
			
			permuteChannel(modeFlags,
			relevantOnly,
			useRandomMode,
			regenerate,null);						
		}
		else
		{
			permuteChannel(modeFlags,
			relevantOnly,
			useRandomMode,
			regenerate,null);		
		}				
		
		sendUpdate(curChannel);
	}		
}
