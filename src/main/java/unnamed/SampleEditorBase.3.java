package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

// Loading of samples, patterns, pattern sets and MIDI files, and the sample editor settings dialog.
public abstract class SampleEditorBase extends BaseEditor
{
  /**
   * Static, so the last chosen name is shared by every editor instance for the life of the
   * process; savePatternAs both reads it to pick the folder and neighbour file, and updates it.
   */
  public static String	lastSavedName = null;

  public int	copyCount;
  public int	mode;

  public Dialog								deleteDialog = null;
  public Dialog								copyDialog = null;
  public Dialog	exportDialog = null;
  public Dialog								shareDialog = null;
  public Dialog								renameDialog = null;

  /**
   * Any change reported through this listener simply rebuilds the editor views.
   */
  public final ChangeNotifier.Listener	changeListener = new ChangeNotifier.Listener()
  {
    @Override
    public void onChanged()
    {
      updateViews();
    }
  };

  public EditorTools	tools;


  /**
   * Holds the editor only weakly, so a message still queued after the editor is gone does not keep
   * it alive; such a message is dropped. Only a Mixer payload is acted on, with arg1 passed on as
   * the sample index.
   */
  public static class PatternHandler extends MessageHandlerBase
  {
    public final WeakReference		activityRef;


	  public PatternHandler(final SampleEditorBase instance)
    {
		  activityRef = new WeakReference<>( instance);
	  }
	
	
	  @Override
    public void handleMessage(Message msg)
    {
      SampleEditorBase instance = (SampleEditorBase)activityRef.get();
      
      if (instance != null)
  		  if (msg.obj instanceof Mixer )
          instance.showSoundSetImportDialog((Mixer)msg.obj, msg.arg1);
    }
  }

  /**
   * Same weak-reference pattern as PatternHandler, but reacts only to a PatternInfo payload by
   * showing the clip list.
   */
  public static class MidiHandler extends MessageHandlerBase {

    public final WeakReference handlerOwner;

    public MidiHandler(SampleEditorBase instance) {
      handlerOwner = new WeakReference( instance);
    }
	
	
  	@Override
    public void handleMessage(Message msg) {

      SampleEditorBase instance = (SampleEditorBase)handlerOwner.get();

      if (instance != null)
        if (msg.obj instanceof PatternInfo )
          instance.showClipList( (PatternInfo)msg.obj);
    }
  }


  /**
   * The progress display is started only for mode 5 and only when the sample is not already in the
   * pool, and the listener is handed to the loader only in that case. hide() still runs in every
   * case once the thread finishes.
   */
  public void loadSample(SampleEntry entry, int slot, int mode)
  {
    Entity racEntity = settings.getCurrentPattern().slots[slot];
    boolean showProgress = ( mode == 5 ) && !SamplePool.isLoaded( entry.sampleId);
    ValueListener listener;

    if (showProgress)
  	  progress.start( 100);
  	
    listener = new ValueListener()
    {
      @Override
      public void onProgress(int n)
      {
        progress.setValue( n);
      }

      @Override
      public void onComplete()
      {
        progress.advance( 1);
      }
    };

    // Loading runs off the calling thread; the slot becomes current and the settings are marked
    // dirty only after loadSample returns without throwing.
    ThreadUtils.startThreadWithPriority( 3, new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          racEntity.loadSample( entry, showProgress ? listener : null);
          settings.setCurrentSlot( slot);
          settings.refresh();
          settings.markDirty();
        }
        catch ( Exception e)
        {
          sendErrorMessage( "Unable to load Sample '" + entry.samplePath + "'!", e);
        }
        finally
        {
          progress.hide();
        }
      }
    });
  }

  public abstract void		resetView();

  public abstract void setSoundParams( int param1, int param2, boolean param3);


  /**
   * The MIDI file is parsed on a background thread and the result goes back through MidiHandler,
   * so the clip list is shown from the handler's thread rather than from the loader thread.
   */
  public void loadMidiFile( final String midiFile) {

    progress.show();

    final Handler midiHandler = new MidiHandler(this);

    ThreadUtils.startThreadWithPriority(3, new Runnable() {

      @Override
      public void run() {

        // If another load holds the shared lock, this request is dropped rather than queued.
        // Returning before the try means releaseLock() runs only for a lock this thread actually
        // took.
        if (!SampleEditorBase.tryLock())
          return;

        try {
          MidiSequence sequence = MidiUtils.loadSequence( midiFile);
          PatternInfo pattern = new PatternInfo( sequence, midiFile, false);
          Message message = new Message();
          message.obj = pattern;
          midiHandler.sendMessage(message);
        }
        catch (Exception e)
        {
          sendErrorMessage("Unable to load MIDI File '" + midiFile + "'!", e);
        }
        finally
        {
          progress.hide();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }

  public abstract void	setPlaybackMode( int mode);


  /**
   * shareDialog doubles as an "already open" flag. A second call while the dialog is up does
   * nothing, and onDismiss clears the field so the dialog can be opened again.
   */
  public void showNoiseSettingsDialog()
  {
    if (shareDialog != null)
      return;

    final Resources res = getResources();
    View layout = LayoutInflater.from(activity3).inflate( R.layout.se_settings_dialog, null);

    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view1));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view3));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view5));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view7));
    DialogScreenController.applyFrameBackground(layout.findViewById( R.id.ssd_view9));

    final PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(activity3);
    CheckBox snappingView = (CheckBox)layout.findViewById( R.id.chk_se_snap_marker_zp);
    // Every control below writes the new value straight into the static field on SampleEditor, so
    // the editor sees it at once, and also stores it under its preference key.
    snappingView.setChecked( SampleEditor.sInitialEnabled);
    snappingView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean flag)
      {
        SampleEditor.sInitialEnabled = flag;
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putBoolean("seSnapMarkerToZeroPass", flag);
        editor.apply();
      }
    });
    final TextView zoomLabel = (TextView)layout.findViewById( R.id.lblZeroPassFlatArea);
    int i = SampleEditor.sZoomLimit;
    zoomLabel.setText(res.getString(R.string.se_zero_pass_flat_area_info, new Object[] {Integer.valueOf( i)}));

    SeekBar zoomBar = (SeekBar)layout.findViewById( R.id.sbarZeroPassFlatArea);
    // The bar works in steps of 5: progress p stands for 5 * p + 5, so max 59 gives a range of
    // 5..300.
    zoomBar.setMax(59);
    // Integer division rounds an off-step value down on the bar. For example, a stored 12 puts the
    // bar at 1, which reads as 10, while the label still shows 12 until the bar is moved.
    zoomBar.setProgress((i - 5) / 5);
    zoomBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged(SeekBar view, int value, boolean fromUser)
      {
        // Only user drags are handled. setProgress calls from the +/- buttons also fire this
        // listener, but with fromUser false, so the value is not written twice.
        if (fromUser)
        {
          int i = (value * 5) + 5;
          SampleEditor.sZoomLimit = i;
          zoomLabel.setText(res.getString(R.string.se_zero_pass_flat_area_info, new Object[] {Integer.valueOf( i)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seZeroPassScanRange", i);
          editor.apply();
        }
      }
    });


    final TextView fadeOneLabel = (TextView)layout.findViewById( R.id.lblSmoothDelete1Xfade);
    int lowerGateDb = SampleEditor.sMarkerOffset;
    fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( lowerGateDb), Integer.valueOf( 1)}));

    final SeekBar fadeOneBar = (SeekBar)layout.findViewById( R.id.sbarSmoothDelete1Xfade);
    // Progress p stands for p + 5, so max 495 covers 5..500. The +/- buttons below clamp to the
    // same 5..500, keeping the bar and the value in step.
    fadeOneBar.setMax(495);
    fadeOneBar.setProgress(lowerGateDb - 5);
    fadeOneBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged(SeekBar view, int value, boolean fromUser)
      {
        if (fromUser)
        {
          int i = value + 5;
          SampleEditor.sMarkerOffset = i;
          fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seSmoothDelete1XfadeMs", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.smoothDeleteLess1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A single step down, never below 5, the lowest value the bar can show.
        int i = SampleEditor.sMarkerOffset - 1;
        if (i < 5)
          i = 5;
        SampleEditor.sMarkerOffset = i;
        fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        fadeOneBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete1XfadeMs", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.smoothDeleteMore1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A single step up, never above 500, the highest value the bar can show (progress 495).
        int i = SampleEditor.sMarkerOffset + 1;
        if (i > 500)
          i = 500;
        SampleEditor.sMarkerOffset = i;
        fadeOneLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        fadeOneBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete1XfadeMs", i);
        editor.apply();
      }
    });


    final TextView fadeTwoLabel = (TextView)layout.findViewById( R.id.lblSmoothDelete2Xfade);
    int upperGateDb = SampleEditor.sDefaultLoopSize;

    // Uses the same string as the first cross-fade; the trailing 1 or 2 argument tells the two
    // labels apart.
    fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( upperGateDb), Integer.valueOf( 2)}));

    final SeekBar fadeTwoBar = (SeekBar)layout.findViewById( R.id.sbarSmoothDelete2Xfade);
    fadeTwoBar.setMax(495);
    fadeTwoBar.setProgress(upperGateDb - 5);
    fadeTwoBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged( SeekBar view, int value, boolean fromUser)
      {
        if (fromUser)
        {
          int i = value + 5;
          SampleEditor.sDefaultLoopSize = i;
          fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seSmoothDelete2XfadeMs", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.smoothDeleteLess2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view)
      {
        int i = SampleEditor.sDefaultLoopSize - 1;
        if (i < 5)
          i = 5;
        SampleEditor.sDefaultLoopSize = i;
        fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        fadeTwoBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete2XfadeMs", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.smoothDeleteMore2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int i = SampleEditor.sDefaultLoopSize + 1;
        if (i > 500)
          i = 500;
        SampleEditor.sDefaultLoopSize = i;
        fadeTwoLabel.setText(res.getString(R.string.snd_smooth_delete1_fade_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        fadeTwoBar.setProgress(i - 5);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seSmoothDelete2XfadeMs", i);
        editor.apply();
      }
    });



    final TextView gateOneLabel = (TextView)layout.findViewById( R.id.lblNoiseGate1Threshold);
    int lowGateDb = SampleEditor.sLowDbLimit;
    gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( lowGateDb), Integer.valueOf( 1)}));

    final SeekBar gateOneBar = (SeekBar)layout.findViewById( R.id.sbarNoiseGate1Threshold);
    // Progress p stands for p - 40 dB, so max 34 covers -40..-6. The button clamps below use the
    // same bounds.
    gateOneBar.setMax(34);
    gateOneBar.setProgress(lowGateDb + 40);
    gateOneBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged( SeekBar view, int value, boolean fromUser)
      {
        if (fromUser)
        {
          int i = value - 40;
          SampleEditor.sLowDbLimit = i;
          gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seNoiseGate1ThresholdDb", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.noiseGateThresholdLess1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view)
      {
        int i = SampleEditor.sLowDbLimit - 1;
        // Clamped to -40, matching progress 0 on the bar.
        if (i < -40)
          i = -40;
        SampleEditor.sLowDbLimit = i;
        gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        gateOneBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate1ThresholdDb", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.noiseGateThresholdmore1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick( View view)
      {
        int i = SampleEditor.sLowDbLimit + 1;
        // Clamped to -6, matching progress 34 on the bar.
        if (i > -6)
          i = -6;
        SampleEditor.sLowDbLimit = i;
        gateOneLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 1)}));
        gateOneBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate1ThresholdDb", i);
        editor.apply();
      }
    });

    final TextView gateTwoLabel = (TextView)layout.findViewById( R.id.lblNoiseGate2Threshold);
    int highGateDb = SampleEditor.sFadeThresholdDb;
    gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( highGateDb), Integer.valueOf( 2)}));

    final SeekBar gateTwoBar = (SeekBar)layout.findViewById( R.id.sbarNoiseGate2Threshold);
    gateTwoBar.setMax(34);
    gateTwoBar.setProgress(highGateDb + 40);
    gateTwoBar.setOnSeekBarChangeListener(new SeekBarAdapter()
    {
      @Override
      public void onProgressChanged( SeekBar view, int value, boolean flag)
      {
        if (flag)
        {
          int i = value - 40;
          SampleEditor.sFadeThresholdDb = i;
          gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
          PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
          editor.putInt("seNoiseGate2ThresholdDb", i);
          editor.apply();
        }
      }
    });
    layout.findViewById( R.id.noiseGateThresholdLess2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int i = SampleEditor.sFadeThresholdDb - 1;
        if (i < -40)
          i = -40;
        SampleEditor.sFadeThresholdDb = i;
        gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        gateTwoBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate2ThresholdDb", i);
        editor.apply();
      }
    });
    layout.findViewById( R.id.noiseGateThresholdmore2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int i = SampleEditor.sFadeThresholdDb + 1;
        if (i > -6)
          i = -6;
        SampleEditor.sFadeThresholdDb = i;
        gateTwoLabel.setText(res.getString(R.string.se_noise_gate_threshold_info, new Object[] {Integer.valueOf( i), Integer.valueOf( 2)}));
        gateTwoBar.setProgress(i + 40);
        PrefsFactory.SharedPrefs.PrefsEditor editor = prefs.edit();
        editor.putInt("seNoiseGate2ThresholdDb", i);
        editor.apply();
      }
    });

    shareDialog = new DialogBuilder( activity3)
            .setView(layout)
            .create();
    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        shareDialog = null;
      }
    });
    shareDialog.show();
  }


  /**
   * Before the file dialog opens, a pending flag on the track in this slot is cleared and steps
   * are re-enabled. The browser opens in folder type 3 when the last name is a file-system path
   * and in folder type 11 otherwise.
   */
  public void savePatternAs( int slot, int mode, Callback callback)
  {
    int			folderType;

    TrackBase track = settings.getCurrentPattern().values[slot];
    if ( track.pending) {
            track.pending = false;
            settings.enableSteps();
    }

    folderType = (SampleEditorBase.lastSavedName != null && SampleFiles.isFileSystemPath(SampleEditorBase.lastSavedName)) ? 3 : 11;

    new FileBrowserDialog(activity3, 0).setFolderType(folderType).setSingleFileCallback(new FileBrowserDialog.FileCallback() {

        @Override
        public void onFileSelected(String fileName)
        {
          // A null name means nothing was entered. OK in the confirmation runs the caller's
          // callback, and Cancel drops the request.
          if (fileName == null)
          {
            Resources res = activity3.getResources();

            ( new DialogBuilder(SampleEditorBase.this.activity3) ).setTitle( res.getString(R.string.confirm)).setMessage( res.getString(R.string.no_filename_entered)).setPositiveButton( res.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  callback.call();
                }
              }).setNegativeButton( res.getString(R.string.cancel), BaseScreen.cancelListener).show();
          }
          else
          {
            loadPresetAsync(fileName, slot, false);
            // lastSavedName is updated only after a real name has been chosen.
            lastSavedName = fileName;
          }
        }
      }).selectNeighbourFile(lastSavedName, mode);
  }

  public abstract void		updateStatus();

  public abstract void applySongState(
      Arrangement.Track track,
      int stepCount,
      boolean useInertia,
      int[] priorVolumes,
      int[] nextVolumes,
      int[] volumeDeltas,
      int activePattern,
      boolean isLastTrack,
      int targetVolume,
      boolean useLoopShape);


  /**
   * Convenience overload with no completion callback.
   */
  public void loadPattern(String name, int slot, int sampleIndex, boolean async ) {

    loadPatternWithCallback( name, slot, sampleIndex, async,null);
  }

  public abstract void		refreshDisplay();

  public abstract void setLoopMode(int mode);

  /**
   * Slots 0 and 2 in async mode do not apply the loaded Mixer here. They post it to
   * PatternHandler, which shows the import dialog, and the callback is not run on that path. Slot
   * 1 ignores async and always applies directly. Any other slot loads nothing, and the progress
   * display is just hidden.
   */
  public void loadPatternWithCallback(
          final String name,
          final int slot,
          final int sampleIndex,
          boolean async,
          final Callback callback) {

    progress.show();

    // In sync mode the item is selected on the calling thread before the background work starts.
    if ( !async )
      selectItem(sampleIndex);

    System.gc();

    Handler handler = new PatternHandler(this);

    ThreadUtils.startBackgroundThread(new Runnable() {

      @Override
      public void run() {

        // Same drop-if-busy lock as loadMidiFile, shared with the other loaders in this class.
        if (!SampleEditorBase.tryLock())
          return;

        try {

            ValueListener listener = new ValueListener()
            {
              @Override
              public void onProgress(int n)
              {
                progress.setValue( n);
              }

              @Override
              public void onComplete()
              {
                progress.advance( 1);
              }
            };

            switch (slot) {

              default: break;


              case 0:
                Mixer songMixer = openSoundSet(name, listener);

                if (async)
                {
                  SongFlags songFlags = new SongFlags();

                  // Slot 0 sets all of these flags, while slot 2 leaves F, G and H false. tag and
                  // note are cleared in both cases before the Mixer is posted.
                  songFlags.flagA = true;
                  songFlags.flagB = true;
                  songFlags.flagD = true;
                  songFlags.flagE = true;
                  songFlags.flagF = true;
                  songFlags.flagG = true;
                  songFlags.flagH = true;
                  songFlags.flagI = true;
                  songFlags.flagJ = true;
                  songMixer.listener = songFlags;
                  songMixer.tag = null;
                  songMixer.note = null;

                  Message msg = new Message();
                  msg.obj = songMixer;
                  msg.arg1 = sampleIndex;
                  handler.sendMessage(msg);
                }
                else
                {
                  settings.restartRecord();
                  // If playback is stopped and tempo is linked, only the link is dropped. If tempo
                  // was not linked, volume and tempo are reset. If playback is running with the
                  // link on, neither happens.
                  if ( (!settings.playing) && settings.tempoLinked )
                    settings.setTempoLinked( false);
                  else  if(!settings.tempoLinked)
                    settings.resetVolumeAndTempo();
                  settings.replacePatternSlot( songMixer, sampleIndex);
                  if (callback != null)
                    callback.call();
                  settings.onIdle();
                  settings.renderGrid();
                  settings.markDirty();
                }
                break;

              case 2:
                Mixer sactMixer = openSoundSet(name, listener);

                if (async)
                {
                  SongFlags songFlags = new SongFlags();

                  songFlags.flagA = true;
                  songFlags.flagB = true;
                  songFlags.flagD = true;
                  songFlags.flagE = true;
                  songFlags.flagF = false;
                  songFlags.flagG = false;
                  songFlags.flagH = false;
                  songFlags.flagI = true;
                  songFlags.flagJ = true;
                  sactMixer.listener = songFlags;
                  sactMixer.tag = null;
                  sactMixer.note = null;

                  Message activitySact = new Message();
                  activitySact.obj = sactMixer;
                  activitySact.arg1 = sampleIndex;
                  handler.sendMessage(activitySact);
                }
                else
                {
                  settings.restartRecord();
                  if ( (!settings.playing) && settings.tempoLinked )
                    settings.setTempoLinked( false);
                  else  if(!settings.tempoLinked)
                    settings.resetVolumeAndTempo();
                  sactMixer.prepareFirstMidi();
                  settings.replacePatternSlot( sactMixer, sampleIndex);
                  if (callback != null)
                    callback.call();
                  // Only tier-0 builds mark the project dirty after loading. Otherwise the freshly
                  // loaded state counts as saved.
                  if (Features.isTier0Only())
                  {
                    settings.onIdle();
                    settings.renderGrid();
                    settings.markDirty();
                  }
                  else
                    settings.clearDirty();
                }
                break;

              case 1:
                Mixer bactMixer = openSoundSet(name, listener);

                settings.restartRecord();
                if ( (!settings.playing) && settings.tempoLinked )
                  settings.setTempoLinked( false);
                else  if(!settings.tempoLinked)
                  settings.resetVolumeAndTempo();
                bactMixer.prepareFirst();
                settings.replacePatternSlot( bactMixer, sampleIndex);
                if (callback != null)
                  callback.call();
                if (Features.isTier0Only())
                {
                  settings.onIdle();
                  settings.renderGrid();
                  settings.markDirty();
                }
                else
                  settings.clearDirty();
                break;
            }

            System.gc();
        }
        catch (RuntimeException e)
        {
           sendErrorMessage("Unable to load Pattern '" + name + "'!", e);
        }
        finally
        {
          progress.hide();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }


  public void selectTab(int slot) {

    showRenameDialog(slot, 13, false);
  }

  public abstract void setEditMode(int mode);

  public void loadPatternSet(final String fileName, final Callback callback)
  {
    getResources();
    // The total is twice the pattern count plus AppLimits.limit. For example, 8 patterns and a
    // limit of 4 give 20 progress units.
    final int totalWork = AppState.getPatternCount() + (AppState.getPatternCount() + AppLimits.limit);

    progress.start( totalWork);

    // Open dialogs are closed before the whole set is replaced underneath them.
    dismissAllDialogs();

    System.gc();

    ThreadUtils.startBackgroundThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (!SampleEditorBase.tryLock())
          return;

        try
        {
            ValueListener listener = new ValueListener()
            {
              @Override
              public void onProgress(int n)
              {
                progress.setValue( n);
              }

              @Override
              public void onComplete()
              {
                progress.advance( 1);
              }
            };
            boolean wasRecording;

            settings.restartRecord();
            if ((!settings.playing) && settings.tempoLinked)
              settings.setTempoLinked(false);
            else if (!settings.tempoLinked)
              settings.resetVolumeAndTempo();
            // Take recording is switched off for the load and switched back on afterwards only if
            // it was on before.
            wasRecording = settings.takeEnabled;
            if (wasRecording)
              settings.setTakeEnabled( false, false);
            settings.setRecordMode( false, true);
            settings.resetAndFlush();
            // Everything is reset before the file is read, so data missing from the file leaves
            // defaults rather than values from the previous set.
            settings.resetAll( settings.playing, listener);
            ProgramData s = openSample(fileName, listener);
            s.writeTo( settings, listener);
            // A set with no patterns leaves the preset index untouched.
            if ((s.patterns != null) && (s.patterns.length > 0))
              settings.setPresetIndex( 0, true, false);

            if (wasRecording)
              settings.setTakeEnabled( true, false);

            if (callback != null)
              callback.call();

            // A rescued, partly damaged file still counts as loaded. The user is only informed,
            // and the load carries on.
            if (s.dirty)
              sendInfoMessage(	"Corrupted/Inclomplete File Rescued!", "The file you were trying to load was corrupted or some data was missing, but it was possible to rescue all undamaged/remaining data.");

            settings.onIdle();
            settings.renderGrid();
            System.gc();
            System.gc();
            // The state now matches the file just loaded, so it is marked clean.
            settings.clearDirty();
        }
        catch(RuntimeException e)
        {
          sendErrorMessage("Unable to load Pattern Set '" + fileName + "'!", e);
        }
        finally
        {
          progress.hide();
          SampleEditorBase.releaseLock();
        }
      }
    });
  }
}
