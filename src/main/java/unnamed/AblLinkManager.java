/*
 * Static holder for one AblLink that keeps it switched on or off to match two inputs: the user's
 * Link setting and whether audio is running. initLink builds the engine, reads the saved settings
 * and applies them; setLinkEnabled and setAudioActive both go through updateLinkState, which calls
 * applyLinkState only when the wanted state differs from linkActive. tick forwards to the link
 * and, on a peer change, updates the count, the listeners and a toast posted on the handler. Tempo
 * and play-state calls use preset methods while Link is active and refresh methods otherwise;
 * shutdown resets the flags, drops the context, handler and two listeners, and shuts the engine
 * down.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jalvilix.abllink.AblLink;

public abstract class AblLinkManager {

    // ##### ABL Components #####
    public static AblLink link;
    public static Handler handler;
    /**
     * Used for preferences and toasts; set by initLink and cleared by shutdown.
     */
    public static Context context;
    public static Toast toast;

    // Set when Link is being enabled; suppresses the next toast for zero peers
    public static boolean linkEnabledOnce;
    /**
     * Last count given to setPeerCount; zeroed when Link is disabled with peers connected, and by
     * shutdown.
     */
    public static int peerCount;

    public static EnabledListener enabledListener;
    /**
     * Told true when peers go from none to some and false on the reverse.
     */
    public static EnabledListener connectionListener;
    public static PeerCountListener peerCountListener;

    // ##### Option states #####
    public static boolean linkActive;
    public static boolean linkEnabled;
    public static boolean audioActive;
    public static boolean startStopSync;

    /**
     * Wanted state is both inputs true. Example: linkEnabled true, audioActive false, linkActive
     * true gives applyLinkState(false); when wanted already equals linkActive the link is
     * untouched and linkEnabled is returned.
     */
    private static boolean updateLinkState() {
    	boolean enabled = (audioActive && linkEnabled);
        if (enabled!=linkActive) {
        	return applyLinkState(enabled);
        }
        return linkEnabled;
    }

    public static void notifyIsPlaying(int transportState) {
        // linkActive is set true only in applyLinkState after a non-null check of link.
        if (linkActive) {
            link.presetIsPlaying(transportState);
        } else {
            // Read once into a local so the null check and the call use the same reference.
            AblLink l = link;
            if (l!=null) {
                l.refreshIsPlaying(transportState);
            }
        }
    }

    public static void notifyTempo(float tempo) {
        if (linkActive) {
            link.presetTempo(tempo);
        } else {
            AblLink l = link;
            if (l!=null) {
                l.refreshTempo(tempo);
            }
        }
    }

    public static boolean setLinkEnabled(boolean enabled) {
    	return applyLinkEnabled(enabled, true);
    }

    /**
     * The value saved is the result of updateLinkState, not the request: with refresh false it is
     * written only when they differ, so a requested true whose enable failed is stored as false.
     */
    public static boolean applyLinkEnabled(boolean enabled, boolean refresh) {
    	if (enabled!=linkEnabled) {
        	linkEnabled = enabled;
        }
        enabled = updateLinkState();
        if (refresh || (enabled!=linkEnabled) ) {
            try {
                PrefsFactory.SharedPrefs.PrefsEditor pe = PrefsFactory.forContext(context).edit();
                pe.putBoolean("ablLinkEnabled", enabled);
                pe.apply();
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public static void disabledTick(int count) {
        AblLink l = link;
        if (l!=null) {
            l.ablLinkDisabledTick(count);
        }
    }

    public static int tick(int count) {
        // No null check: needs a link from initLink.
        int ablLinkTick = link.ablLinkTick(count);
        // Bit 0 of the tick result signals a peer count change
        if ((ablLinkTick & 1) == 1) {
            setPeerCount(link.numPeers());
        }
        return ablLinkTick;
    }

    // the activity's start/stop: Link runs only while audio is active
    public static void setEnabled(boolean audioState) {
        setAudioActive(audioState);
    }

    public static void setAudioActive(boolean audioState) {
        if (audioState!=audioActive) {
        	audioActive = audioState;
        }
        updateLinkState();
    }

    public static void showPeerToast(final int peers) {
        Handler h = handler;
        if (h!=null && context!=null) {
            // Right after an enable, a zero count shows no toast; the flag is cleared by the first
            // call that gets here, so every later count, zero included, shows one.
            if (peers>0 || (!linkEnabledOnce)) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                         // The previous toast is cancelled first, so quick successive changes
                         // replace each other instead of queueing.
                         Toast t = toast;
                         if (t!=null) {
                             try {
                                 t.cancel();
                             } catch(Exception e) {
                             }
                         }
                         try {
                             Context ctx = context;
                             toast = Toast.makeText(
                                 ctx,
                                 ctx.getResources().getString(
                                     LinkStrings.ABL_PEER_COUNT,
                                     peers),
                                 Toast.LENGTH_SHORT);
                             toast.show();
                         } catch(Exception ex) {
                         }
                     }
                });
            }
            if (linkEnabledOnce) {
                linkEnabledOnce = false;
            }
        }
    }

    /**
     * Returns true only when this call switched the component on and isEnabled confirmed it.
     * Example: enabling sets linkEnabledOnce, calls enable(true), and if isEnabled is true sets
     * linkActive and tells enabledListener; if enable throws, linkActive stays false and false is
     * returned.
     */
    public static boolean applyLinkState(boolean enabled) {
	    AblLink l = link;
		boolean componentEnabled = false;
        if (l==null) {
	        linkActive = false;
	        return false;
        }
        boolean wasActive = linkActive;
        if (wasActive && !enabled) {
            // Disable link...
            linkActive = false;

            EnabledListener el = connectionListener;
            // Connection and peer listeners hear about the drop only when peers were connected,
            // and the count is then zeroed.
            if (el!=null && peerCount>0) {
                el.onEnabledChanged(false);
                PeerCountListener pcl = peerCountListener;
                if (pcl!=null) {
                    pcl.onPeersChanged(0);
                }
                peerCount = 0;
            }
            el = enabledListener;
            if (el!=null) {
                el.onEnabledChanged(false);
            }
        }
        // The component is touched only when the wanted state differs from the state before this
        // call.
        if (enabled!=wasActive) {
            if (enabled) {
                linkEnabledOnce = true;
            }
            try {
                link.enable(enabled);
                componentEnabled = link.isEnabled();
            } catch (Exception e) {
            }
        }
        if (componentEnabled&&(!linkActive)) {
            linkActive = componentEnabled;
            EnabledListener el = enabledListener;
            if (el!=null) {
                el.onEnabledChanged(true);
            }
        }
        return componentEnabled;
	}

    public static void setStartStopSync(boolean sync) {
        applyStartStopSync(sync, true);
    }

    public static void applyStartStopSync(boolean sync, boolean save) {
    	// The flag is kept even with no link; initLink passes save false so it does not rewrite
    	// the value it just read.
    	startStopSync = sync;
        AblLink l = link;
        if (l!=null) {
            l.enableStartStopSync(sync);
        }
        if (save) {
            try {
                PrefsFactory.SharedPrefs.PrefsEditor pe = PrefsFactory.forContext(context).edit();
                pe.putBoolean("ablLinkStartStopSync", sync);
                pe.apply();
            } catch (Exception e) {
            }
        }
    }

    /**
     * These getters call link directly and need a successful initLink first.
     */
    public static double getBeatTime() {
        return link.getIncCurrBeatTime();
    }

    public static double getPhase() {
        return link.getIncCurrPhase();
    }

    public static double getStep() {
        return link.getIncCurrStep();
    }

    public static int getIsPlaying() {
        return link.getIncIsPlaying();
    }

    public static float getTempo() {
        return (float) link.getIncTempo();
    }

    public static int getPeerCount() {
        return peerCount;
    }

    public static boolean isLinkActive() {
        return linkActive;
    }

    public static boolean isLinkEnabled() {
        return linkEnabled;
    }

    public static boolean isReady() {
        return (link != null && context != null && handler != null);
    }

    public static boolean isStartStopSync() {
        return startStopSync;
    }

    public static void setPeerCount(int peers) {
        EnabledListener el = connectionListener;
        if (el!=null) {
            // The previous count is compared before it is overwritten: 0 to 2 sends true, 2 to 0
            // sends false, 2 to 3 sends nothing; the peer listener and the toast get every change.
            if (peerCount<=0 && peers>0) {
                el.onEnabledChanged(true);
            } else {
                if (peerCount>0 && peers<=0) {
                    el.onEnabledChanged(false);
                }
            }
        }
        PeerCountListener pcl = peerCountListener;
        if (pcl!=null) {
            pcl.onPeersChanged(peers);
        }
        peerCount = peers;

        showPeerToast(peers);
    }

    /**
     * resetTimeline and setQuantum act only while Link is active.
     */
    public static void resetTimeline(double beat, double time) {
        if (linkActive) {
            link.reset(beat, time);
        }
    }

    public static void shutdown() {
        linkActive = false;
        audioActive = false;
        linkEnabled = false;
        peerCount = 0;

        enabledListener = null;
        connectionListener = null;
        toast = null;

        handler = null;
        context = null;

        // enable(false) is called directly, not through applyLinkState, and by now the listeners
        // are already null; peerCountListener and startStopSync keep their values.
        AblLink l = link;
        if (l!=null) {
            l.enable(false);
            link.shutdownEngine();
            link = null;
        }
    }

    public static void setConnectionListener(EnabledListener listener) {
        connectionListener = listener;
    }

    public static void setEnabledListener(EnabledListener listener) {
        enabledListener = listener;
    }

    public static void setPeerCountListener(PeerCountListener listener) {
        peerCountListener = listener;
    }

    public static void setOffset(double offsetMillis) {
        AblLink l = link;
        if (l!=null) {
            l.setOffsetMs(offsetMillis);
        }
    }

    public static void setQuantum(double quantum) {
        if (linkActive) {
            link.setQuantum(quantum);
        }
    }

    public static boolean initLink(float tempo, Context ctx) {
        context = ctx;
        // The handler is made once and reused across later initLink calls.
        if (handler==null) {
            handler = HandlerFactory.create();
        }
    	boolean enabled = false;
        boolean startStopSync;
        // If reading preferences fails, Link starts disabled with start/stop sync off.
        try {
        	PrefsFactory.SharedPrefs prefs = PrefsFactory.forContext(ctx);
            enabled = prefs.getBoolean("ablLinkEnabled", false);
            startStopSync = prefs.getBoolean("ablLinkStartStopSync", false);
        } catch (Exception e) {
            startStopSync = false;
        }
        try {
            AblLink newLink = new AblLink();
            newLink.initEngine(tempo);
            // link is replaced only after initEngine succeeds; on failure false is returned and
            // the previous link stays.
            link = newLink;
            applyLinkEnabled(enabled, false);
            applyStartStopSync(startStopSync, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public interface EnabledListener {
        void onEnabledChanged(boolean enabled);
    }

    public interface PeerCountListener {
        void onPeersChanged(int peers);
    }
}
