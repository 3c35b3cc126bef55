/*
 * Enhancer whose filter is set to low-pass over a 15 to 350 range, with a drive base of 20. Its
 * first control sets the filter's cutoff index directly.
 */
package com.jalvilix.audio.efx.enhancer;

public class BottomBooster extends AbstractEnhancer {

	public int lowPassValue = -128;

	public BottomBooster() {
		super(20.0f, 15.0f, 350.0f);

		super.displayName = "Bottom Booster";
		super.firstLabel = "Tune:LP";
		super.firstShortLabel = "Tune:LP";

		// low-pass
		super.filter.setFilterType(1);
		lowPassValue = (int) ((super.filter.getCutoffIndex() - 2.0f) * 4.0f);
	}
	
	@Override
	public void resetFirst() {
		lowPassValue = -128;
	}
	
	@Override
	public int getFirstIndex() {
		return lowPassValue;
	}
	
	@Override
	public void setFirstValue(int p_value) {
		if (p_value == lowPassValue) {
			return; // nothing changed
		}
		lowPassValue = p_value;

		// [0-100]
		super.filter.setCutoffIndex(p_value);
	}
}
