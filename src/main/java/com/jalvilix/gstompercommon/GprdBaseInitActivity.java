/*
 * Sets up and tears down the audio side of an init activity around a ControlPanel2. onModesLoaded
 * creates the panel, keeps it in state and ServiceHolder2.engine2, and opens the preferences.
 * startAudioEngine binds the engine through a GprdControllerBinding kept in ServiceHolder.session
 * and makes the panel the engine's decoder and progress listener. onAudioStarted drops that
 * session and the panel's playing flag again, and the two teardown hooks release ServiceHolder2,
 * the theme and the link manager.
 */
package com.jalvilix.gstompercommon;

import com.jalvilix.audio.efx.Effect;

import unnamed.AblLinkManager;
import unnamed.AppTheme;
import unnamed.ControlPanel2;
import unnamed.GprdControllerBinding;
import unnamed.ParamIdTable;
import unnamed.PrefsFactory;
import unnamed.ResampledAudioSource;
import unnamed.ServiceHolder;
import unnamed.ServiceHolder2;
import unnamed.ThreadUtils;

public abstract class GprdBaseInitActivity extends BaseInitActivity {

    // =========================================================================
    // Fields
    // =========================================================================

    public ControlPanel2 state;

    // =========================================================================
    // Teardown
    // =========================================================================

    @Override
    public void onLoadSettingsHook() {
        ServiceHolder2.release();
        AppTheme.reset();
        AblLinkManager.shutdown();
    }

    @Override
    public void onReleaseResources() {
        ServiceHolder2.release();
        Effect.clearBufferCache();
        AppTheme.reset();
        ParamIdTable.clearAllLists();
        AblLinkManager.shutdown();
    }

    // =========================================================================
    // Audio Lifecycle
    // =========================================================================

    @Override
    public void onAudioStarted() {
        if (ServiceHolder.session != null) {
            ServiceHolder.session = null;
        }
        if (state.playing) {
            state.playing = false;
        }
        ThreadUtils.sleepQuietly(200L);
        System.gc();
        System.gc();
    }

    @Override
    public int startAudioEngine(ResampledAudioSource engine, int progress) {
        GprdControllerBinding session = new GprdControllerBinding();
        session.attachSource(engine);
        session.setPort(state);
        ServiceHolder.session = session;

        // progress counts the init steps already reported, and each missing step up to two is
        // advanced once: a progress of 0 gives two advanceProgress calls and returns 2, while a
        // progress of 2 skips both.
        if (progress < 1) { advanceProgress(); progress++; }
        engine.setSession(session);
        state.initialize(engine);

        if (progress < 2) { advanceProgress(); progress++; }
        engine.setDecoder(state);
        engine.setProgressListener(state);

        return progress;
    }

    // =========================================================================
    // Engine Init
    // =========================================================================

    @Override
    public void onModesLoaded(boolean backupExists) {
        // state must be set here before startAudioEngine or onAudioStarted run, because both
        // dereference it.
        ServiceHolder2.engine2 = state = new ControlPanel2();
        try {
            PrefsFactory.forContext(this);
        } catch (Exception ignored) {}
    }
}
