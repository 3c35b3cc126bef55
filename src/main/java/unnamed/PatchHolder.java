/*
 * Holds a patches array; getPatches returns that same array, not a copy.
 */
package unnamed;

public abstract class PatchHolder {
	
	public Patch[] patches;
	
	public final Patch[] getPatches() {
		return patches;
	}

}
