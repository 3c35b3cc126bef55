/*
 * Holds one value in a volatile field that is changed only under the object's monitor, with an int
 * version counter whose parity coordinates concurrent writers. setValue stores null as
 * Sentinels.NULL and calls compareAndSetState with no expected state, so the set is unconditional.
 * getValue turns the sentinel back into null. In compareAndSetState, the first writer to find an
 * even version makes it odd and then loops over the holder's patch array outside the lock. Writers
 * that arrive while the version is odd only store their state and add 2 to the version.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicStateHolder extends PatchHolder implements ValueHolder {
	
	public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(AtomicStateHolder.class, Object.class, "_state$volatile");
	
	public int version;
	private volatile Object _state$volatile;

	public AtomicStateHolder(Object value) {
		_state$volatile = value;
	}
	
	public static final AtomicReferenceFieldUpdater stateUpdater() {
		return STATE_UPDATER;
	}
	
	/**
	 * Returns false only when a non-null expectedState differs from the current state; a null
	 * expectedState skips the check. Storing a state equal to the current one returns true without
	 * touching the version.
	 */
	public final boolean compareAndSetState(Object expectedState, Object newState) {
		int startVersion;
		Patch[] patchList;
		synchronized(this) {
			Object oldState = stateUpdater().get(this);
			if(expectedState != null && !GeneralUtils.equalsNullSafe(oldState, expectedState)) {
				return false;
			}
			if(GeneralUtils.equalsNullSafe(oldState, newState)) {
				return true;
			}
			stateUpdater().set(this, newState);
			int currentVersion = version;
			if((currentVersion & 0x1) != 0) {
				// an odd version means another caller is already processing updates
				currentVersion = currentVersion + 2;
				version = currentVersion;
				return true;
			}
			// Worked trace: version 4 becomes 5 and this caller runs the loop. A concurrent caller
			// sees 5, sets 7 and returns. Back in the lock, this caller sees 7, not 5, so it
			// re-reads the patches and sets startVersion to 7. The next pass sees 7 unchanged and
			// sets the version to 8.
			startVersion = currentVersion + 1;
			version = startVersion;
			patchList = getPatches();
			UnitObject result = UnitObject.INSTANCE;
		}
		while(true) {
			StatePatch[] statePatches = (StatePatch[])patchList;
			if(statePatches != null) {
				for(StatePatch patch : statePatches) {
				}
			}
			synchronized(this) {
				int currentVersion = version;
				// An unchanged version means no other state change happened during the pass, so
				// the version is made even again and the call ends.
				if(currentVersion == startVersion) {
					version = startVersion + 1;
					return true;
				}
				patchList = getPatches();
				UnitObject result = UnitObject.INSTANCE;
				startVersion = currentVersion;
			}
		}
	}
	
	@Override
	public Object getValue() {
		final Tag marker = Sentinels.NULL;
		final Object output = stateUpdater().get(this);
		return output == marker ? null : output;
	}

	@Override
	public void setValue(Object value) {
		final Object input;
		if(value == null) {
			input = Sentinels.NULL;
		} else {
			input = value;
		}
		compareAndSetState(null, input);
	}

}
