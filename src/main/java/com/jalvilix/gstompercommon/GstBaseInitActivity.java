/*
 * Builds the app's ParameterPanel and its audio graph during init and releases them on teardown.
 * onModesLoaded sets the AppState mode flags from the device tier, creates the panel, stores it in
 * state and in MidiHost.instance for GstBaseActivity.setupLayout, and reads three preferences.
 * startAudioEngine then wires a ControllerBinding into ServiceHolder.session with drum and synth
 * instruments, each with two inserts, plus three send and two master effects, and makes the panel
 * the engine's source, decoder and progress listener. onAudioStarted drops that session and clears
 * engineActive, and the teardown hooks release MidiHost, the theme and the link manager.
 */
package com.jalvilix.gstompercommon;

import com.jalvilix.audio.efx.Effect;

import unnamed.AblLinkManager;
import unnamed.AppLimits;
import unnamed.AppState;
import unnamed.AppTheme;
import unnamed.AudioDeviceState;
import unnamed.AudioSource;
import unnamed.ControllerBinding;
import unnamed.DrumInstrument;
import unnamed.EfxProvider;
import unnamed.KeyInstrument;
import unnamed.MidiHost;
import unnamed.MidiSettings;
import unnamed.ParamIdTable;
import unnamed.ParameterPanel;
import unnamed.PrefsFactory;
import unnamed.ResampledAudioSource;
import unnamed.ServiceHolder;
import unnamed.ThreadUtils;

public abstract class GstBaseInitActivity extends BaseInitActivity {

    // =========================================================================
    // Fields
    // =========================================================================

    public ParameterPanel state;

    // =========================================================================
    // Teardown
    // =========================================================================

    @Override
    public void onLoadSettingsHook() {
        MidiHost.release();
        AppTheme.reset();
        AblLinkManager.shutdown();
    }

    @Override
    public void onReleaseResources() {
        MidiHost.release();
        Effect.clearBufferCache();
        AppTheme.reset();
        ParamIdTable.clearAllLists();
        AblLinkManager.shutdown();
    }

    // =========================================================================
    // Audio Lifecycle
    // =========================================================================

    public void persistState() {
        // The link starts from the panel's current tempo before the panel is told that init is
        // complete.
        AblLinkManager.initLink(this.state.getBpm(), getApplicationContext());
        this.state.onComplete();
    }

    @Override
    public void onAudioStarted() {
        if (ServiceHolder.session != null) {
            ServiceHolder.session = null;
        }
        // Clearing engineActive makes GstBaseActivity's back handling and onStop treat the engine
        // as inactive until the flag is set again.
        if (this.state.engineActive) {
            this.state.engineActive = false;
        }
        ThreadUtils.sleepQuietly(200L);
        System.gc();
        System.gc();
    }

    @Override
    public int startAudioEngine(ResampledAudioSource engine, int progress) {
        ControllerBinding session = new ControllerBinding();
        session.attachSource(engine);
        session.setPort(this.state);
        ServiceHolder.session = session;
        // The instruments as the engine's tracks set them up (Sequencer.initType), in the channels
        // a song binds: a drum instrument per track of the song, then a synth per synth track
        for (int i = 0; i < AppLimits.maxTracks; i++) {
            DrumInstrument drums = new DrumInstrument();
            drums.processors = newInserts(engine, session);
            drums.setup(MidiSettings.monoDrums ? 1 : 2, 37, engine);
            session.addInstrument(drums);
        }
        for (int i = 0; i < AppLimits.synthTrackCount; i++) {
            KeyInstrument keys = new KeyInstrument();
            keys.processors = newInserts(engine, session);
            // The second setup argument grows with the voice count: 8 voices give 8 * 4 + 62 = 94.
            keys.setup(MidiSettings.keyVoices, MidiSettings.keyVoices * 4 + 62, engine);
            session.addInstrument(keys);
        }
        // Their voices' warm-up threads render them in the background: the engine waits for them
        // before it plays them, as SequencerBase.initialize does
        while (!AudioSource.activeThreads.isEmpty()) {
            ThreadUtils.sleepQuietly(200L);
        }
        // The send effects A to C and the two master effects (Sequencer.initType 2 and 3)
        for (int i = 0; i < 3; i++) {
            EfxProvider send = new EfxProvider();
            send.init(engine, true, 0);
            session.addFxProcessor(send);
        }
        for (int i = 0; i < 2; i++) {
            EfxProvider master = new EfxProvider();
            master.init(engine, false, 1);
            session.addMasterProcessor(master);
        }

        // As in GprdBaseInitActivity, only the steps below two that are not yet counted advance
        // the progress, so a caller passing 1 sees one advance and a return of 2.
        if (progress < 1) { advanceProgress(); progress++; }
        engine.setSession(session);
        this.state.attachSource(engine);

        if (progress < 2) { advanceProgress(); progress++; }
        engine.setDecoder(this.state);
        engine.setProgressListener(this.state);

        return progress;
    }

    /** An instrument's two insert effect slots, run by the session. */
    private static EfxProvider[] newInserts(ResampledAudioSource engine, ControllerBinding session) {
        EfxProvider[] inserts = new EfxProvider[2];
        for (int i = 0; i < 2; i++) {
            inserts[i] = new EfxProvider();
            inserts[i].init(engine, false, 2);
            // Each call registers two processors with the session, so startAudioEngine adds 2 *
            // (maxTracks + synthTrackCount) inserts, for example 20 with 8 tracks and 2 synth
            // tracks.
            session.addProcessor(inserts[i]);
        }
        return inserts;
    }

    // =========================================================================
    // Engine Init
    // =========================================================================

    @Override
    public void onModesLoaded(boolean partialOnly) {
        // The three mode flags mirror the device tier, while partialOnly decides only autoRestore.
        AppState.partialInit = AudioDeviceState.isTier1();
        AppState.fullInit = AudioDeviceState.isTier2();
        AppState.exportMode = AudioDeviceState.isTier0();
        AppState.autoRestore = partialOnly;
        // Stored in MidiHost.instance, so GstBaseActivity.setupLayout picks up this panel as its
        // song.
        MidiHost.instance = this.state = new ParameterPanel();
        try {
            // A preference read that throws leaves the remaining settings at the panel's defaults;
            // missing keys give false, false and 50.
            PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(this);
            this.state.aftertouchEnabled = prefs.getBoolean("songEditPlayPosLinked", false);
            this.state.chainEnhanced = prefs.getBoolean("chainEnhancedModeEnabled", false);
            this.state.setPresetIndex(prefs.getInt("bpmPitchRangePercent", 50), false);
        } catch (Exception ignored) {}
    }
}
