/*
 * Passes fragment lifecycle events up a chain of dispatchers. Each method first hands the same
 * event, with onlyRecursive set to true, to the object from A0() on the parent fragment manager of
 * the fragment that fragmentManager.B0() returns, and only then turns to its own callbacks list.
 * The chain stops at a manager whose B0() gives null. Because forwarding comes first, the topmost
 * level reaches its callbacks before any lower one. The only state is the final manager and the
 * callback list, so nothing is kept between calls.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FragmentLifecycleDispatcher {
    /**
     * Created empty and added to by nothing in this class; as a CopyOnWriteArrayList its iterator
     * works on a snapshot, so entries added or removed while a dispatch runs are not seen by that
     * dispatch.
     */
    public final CopyOnWriteArrayList callbacks;
    /**
     * Whatever B0() returns on this manager decides whether an event goes on to a parent level.
     */
    public final FragmentManager fragmentManager;

    public FragmentLifecycleDispatcher(FragmentManager fragmentManager) {
        super();
        this.fragmentManager = fragmentManager;
        this.callbacks = new CopyOnWriteArrayList<>();
    }

    /**
     * The fragment and bundle are passed up unchanged and only the flag changes, so every level
     * above sees onlyRecursive as true while the first caller's value applies only here.
     */
    public final void dispatchOnFragmentPreAttached(Fragment f, Bundle savedInstanceState, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentPreAttached(f, savedInstanceState, true);
        }
        Iterator cbs = callbacks.iterator();
        // any registered entry ends in a NullPointerException
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * y0().u() runs on this manager before any forwarding, and whether or not a parent exists.
     */
    public final void dispatchOnFragmentAttached(Fragment f, boolean onlyRecursive) {
        fragmentManager.y0().u();
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentAttached(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * With three levels, a call on D2 with false forwards to D1 with true, D1 forwards to D0 with
     * true, and D0, whose B0() is null, checks its callbacks first; D1's and then D2's lists come
     * only once the inner calls return.
     */
    public final void dispatchOnFragmentPreCreated(Fragment f, Bundle savedInstanceState, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentPreCreated(f, savedInstanceState, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same forwarding without a bundle; f is one reference, so every level is given the same
     * fragment object.
     */
    public final void dispatchOnFragmentCreated(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentCreated(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchOnFragmentActivityCreated(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentActivityCreated(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchOnFragmentStarted(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentStarted(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Like the attach event, the resume event runs y0().u() on its own manager before forwarding.
     */
    public final void dispatchOnFragmentResumed(Fragment f, boolean onlyRecursive) {
        fragmentManager.y0().u();
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentResumed(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * The stop event carries a bundle, which goes to the parent level unchanged.
     */
    public final void dispatchOnFragmentStopped(Fragment f, Bundle savedInstanceState, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentStopped(f, savedInstanceState, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchOnFragmentPaused(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentPaused(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * outState is passed up as the same object, so each level gets the very bundle the first
     * caller gave.
     */
    public final void dispatchOnFragmentSaveInstanceState(Fragment f, Bundle outState, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentSaveInstanceState(f, outState, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Only the fragment is forwarded here, unlike the view-created event, which also passes the
     * View.
     */
    public final void dispatchOnFragmentViewDestroyed(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentViewDestroyed(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchOnFragmentDestroyed(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentDestroyed(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Both v and savedInstanceState go up with the fragment; nothing here checks them, so a null
     * for either is passed on as is.
     */
    public final void dispatchOnFragmentViewCreated(Fragment f, View v, Bundle savedInstanceState, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentViewCreated(f, v, savedInstanceState, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Detach forwards like the other events and, unlike attach, makes no y0() call.
     */
    public final void dispatchOnFragmentDetached(Fragment f, boolean onlyRecursive) {
        Fragment parent = fragmentManager.B0();
        if (parent != null) {
            FragmentManager parentManager = parent.getParentFragmentManager();
            parentManager.A0().dispatchOnFragmentDetached(f, true);
        }
        Iterator cbs = callbacks.iterator();
        if (cbs.hasNext()) {
            Guards.checkNonNull(cbs.next());
            if (onlyRecursive) {
                throw null;
            }
            throw null;
        }
    }
}
